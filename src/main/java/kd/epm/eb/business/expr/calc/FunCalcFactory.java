/*
 * Builds a shared table of operators keyed by operator name, once, when the class is loaded:
 * arithmetic, logical, conditional, comparison and tolerance-comparison operators. Each entry is a
 * FunCalc that evaluates its argument expressions against the given Evaluator. The numeric
 * operators work on BigDecimal and give null operands fixed meanings instead of failing. The two
 * tolerance functions reuse the table's "-" entry and the private compare helper, so a failed
 * comparison is accepted when the gap between its two sides is within a tolerance. The static
 * block calls definedDefault, which registers every entry through define.
 */
package kd.epm.eb.business.expr.calc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.Type;
import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.face.IExpress;

public class FunCalcFactory {
	/**
	 * Filled only through the static initializer; getDefaultFunTable returns this map itself, so
	 * any change a caller makes affects every later lookup.
	 */
	private static Map<String, FunCalc> defaultFunTable;
	public static final BigDecimal oneDecimal = BigDecimal.valueOf(1.0);
	public static final BigDecimal negOneDecimal = BigDecimal.valueOf(-1.0);
	public static final BigDecimal zeroDecimal = BigDecimal.valueOf(0.0);

	public static Map<String, FunCalc> getDefaultFunTable() {
		return FunCalcFactory.defaultFunTable;
	}

	private static void definedDefault() {
		FunCalcFactory.defaultFunTable = new HashMap<String, FunCalc>(16);
		define(new FunCalc("+", ResManager.loadKDString("加","FunCalcFactory_01", "epm-eb-business"), Type.Number, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				final BigDecimal o0 = (BigDecimal)args[0].calc(context);
				final BigDecimal o1 = (BigDecimal)args[1].calc(context);
				// A null operand counts as absent, so null + 5 gives 5, and only two nulls give
				// null.
				if (Objects.isNull(o0) && Objects.isNull(o1)) {
					return null;
				}
				if (Objects.isNull(o0)) {
					return o1;
				}
				if (Objects.isNull(o1)) {
					return o0;
				}
				return o0.add(o1);
			}
		});
		define(new FunCalc("-", ResManager.loadKDString("减","FunCalcFactory_02", "epm-eb-business"), Type.Number, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				final BigDecimal o0 = (BigDecimal)args[0].calc(context);
				final BigDecimal o1 = (BigDecimal)args[1].calc(context);
				if (Objects.isNull(o0) && Objects.isNull(o1)) {
					return null;
				}
				// A missing left side is treated as zero, so null - 5 gives -5.
				if (Objects.isNull(o0)) {
					return o1.multiply(FunCalcFactory.negOneDecimal);
				}
				if (Objects.isNull(o1)) {
					return o0;
				}
				return o0.subtract(o1);
			}
		});
		define(new FunCalc("*", ResManager.loadKDString("乘","FunCalcFactory_03", "epm-eb-business"), Type.Number, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				final BigDecimal o0 = (BigDecimal)args[0].calc(context);
				final BigDecimal o1 = (BigDecimal)args[1].calc(context);
				// Unlike addition, a single null operand makes the product null.
				if (Objects.isNull(o0) || Objects.isNull(o1)) {
					return null;
				}
				return o0.multiply(o1);
			}
		});
		define(new FunCalc("/", ResManager.loadKDString("除","FunCalcFactory_04", "epm-eb-business"), Type.Number, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				final BigDecimal o0 = (BigDecimal)args[0].calc(context);
				final BigDecimal o1 = (BigDecimal)args[1].calc(context);
				// compareTo is used rather than equals, so a divisor of 0.00 also counts as zero
				// and yields null instead of an ArithmeticException.
				if (Objects.isNull(o0) || Objects.isNull(o1) || FunCalcFactory.zeroDecimal.compareTo(o1) == 0) {
					return null;
				}
				// Twelve decimal places, rounded half up, e.g. 1 / 3 gives
				// 0.333333333333.
				return o0.divide(o1, 12, RoundingMode.HALF_UP);
			}
		});
		define(new FunCalc("AND", ResManager.loadKDString("与","FunCalcFactory_05", "epm-eb-business"), Type.Number, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				// Both operands are evaluated before they are combined, so the right side runs
				// even when the left already decides the result; each must yield a Boolean or the
				// cast fails.
				final boolean o0 = (boolean)args[0].calc(context);
				final boolean o1 = (boolean)args[1].calc(context);
				return o0 && o1;
			}
		});
		define(new FunCalc("OR", ResManager.loadKDString("或","FunCalcFactory_06", "epm-eb-business"), Type.Number, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				final boolean o0 = (boolean)args[0].calc(context);
				final boolean o1 = (boolean)args[1].calc(context);
				return o0 || o1;
			}
		});
		define(new FunCalc("IF", "if", Type.Number, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				// Only the chosen branch is evaluated: args[1] when the condition is true,
				// otherwise args[2]; a null branch expression yields null.
				final boolean o0 = (Boolean)args[0].calc(context);
				IExpress arg;
				if (o0) {
					arg = args[1];
				}
				else {
					arg = args[2];
				}
				if (arg != null) {
					return arg.calc(context);
				}
				return null;
			}
		});
		define(new FunCalc("absoluteCompare", "absoluteCompare", Type.Boolean, new Type[] { Type.Boolean, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				// If the wrapped comparison already holds, the tolerance expression is never
				// evaluated.
				final boolean o0 = (boolean)args[0].calc(context);
				if (o0) {
					return true;
				}
				final BigDecimal tolerance = (BigDecimal)args[1].calc(context);
				// A missing or zero tolerance leaves the failed comparison failed.
				if (tolerance == null || BigDecimal.ZERO.compareTo(tolerance) == 0) {
					return false;
				}
				// args[0] must be a BinaryExpr; its two sides are evaluated again through the
				// table's "-" entry, so that entry's null rules apply, e.g. null against 3 gives
				// -3.
				final BinaryExpr binaryExpr = (BinaryExpr)args[0];
				final IExpress[] newArgs = {
						binaryExpr.getLeft(),
						binaryExpr.getRight()
				};
				final BigDecimal calcResult = (BigDecimal)FunCalcFactory.defaultFunTable.get("-").calc(context, newArgs);
				if (calcResult == null) {
					return false;
				}
				// Example: 100 <= 103 fails, the difference is -3, and with tolerance 5 compare
				// returns true because 5 >= 3.
				return compare(binaryExpr.getOperType().getOper(),tolerance,calcResult);
			}
		});
		define(new FunCalc("relativeCompare", "relativeCompare", Type.Boolean, new Type[] { Type.Boolean, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				final boolean o0 = (boolean)args[0].calc(context);
				if (o0) {
					return true;
				}
				final BigDecimal tolerance = (BigDecimal)args[1].calc(context);
				if (tolerance == null || BigDecimal.ZERO.compareTo(tolerance) == 0) {
					return false;
				}
				final BinaryExpr binaryExpr = (BinaryExpr)args[0];
				// The relative gap is left / right - 1 at eight decimals, e.g. 105 against 100
				// gives 0.05; with a null or zero right side the left value itself is used.
				final BigDecimal o1 = (BigDecimal)binaryExpr.getLeft().calc(context);
				final BigDecimal o2 = (BigDecimal)binaryExpr.getRight().calc(context);
				BigDecimal calcResult = null;
				if (o2 == null || BigDecimal.ZERO.compareTo(o2) == 0) {
					calcResult = o1;
				}
				else {
					if (o1 != null) {
						calcResult = o1.divide(o2, 8, RoundingMode.HALF_UP).subtract(FunCalcFactory.oneDecimal);
					}
				}
				// A null left side over a nonzero right side leaves calcResult null, and the
				// result is false.
				if (calcResult == null || ! isNumber(calcResult)) {
					return false;
				}
				// Example: 105 = 100 with tolerance 0.1 holds, since 0.1 >= 0.05.
				return compare(binaryExpr.getOperType().getOper(),tolerance,calcResult);
			}
		});
		define(new FunCalc("<", "<", Type.Boolean, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				BigDecimal o0 = (BigDecimal)args[0].calc(context);
				BigDecimal o1 = (BigDecimal)args[1].calc(context);
				// A single null side is treated as zero, e.g. null < 3 compares 0 < 3 and is true;
				// two nulls give the context's ignore-null flag.
				if (o0 == null && o1 == null) {
					if (context.isIgnoreNull()) {
						return true;
					}
					return false;
				}
				else if (o0 == null) {
					o0 = FunCalcFactory.zeroDecimal;
				}
				else if (o1 == null) {
					o1 = FunCalcFactory.zeroDecimal;
				}
				return o0.compareTo(o1) < 0;
			}
		});
		define(new FunCalc("<=", "<=", Type.Boolean, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				BigDecimal o0 = (BigDecimal)args[0].calc(context);
				BigDecimal o1 = (BigDecimal)args[1].calc(context);
				// Two nulls give true whichever way the ignore-null flag is set; one null side is
				// compared as zero.
				if (o0 == null && o1 == null) {
					if (context.isIgnoreNull()) {
						return true;
					}
					return true;
				}
				else if (o0 == null) {
					o0 = FunCalcFactory.zeroDecimal;
				}
				else if (o1 == null) {
					o1 = FunCalcFactory.zeroDecimal;
				}
				return o0.compareTo(o1) <= 0;
			}
		});
		define(new FunCalc("<>", "<>", Type.Boolean, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				BigDecimal o0 = (BigDecimal)args[0].calc(context);
				BigDecimal o1 = (BigDecimal)args[1].calc(context);
				// Two nulls follow the ignore-null flag; one null side is compared as zero.
				if (o0 == null && o1 == null) {
					if (context.isIgnoreNull()) {
						return true;
					}
					return false;
				}
				else if (o0 == null) {
					o0 = FunCalcFactory.zeroDecimal;
				}
				else if (o1 == null) {
					o1 = FunCalcFactory.zeroDecimal;
				}
				return o0.compareTo(o1) != 0;
			}
		});
		define(new FunCalc("=", "=", Type.Boolean, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				BigDecimal o0 = (BigDecimal)args[0].calc(context);
				BigDecimal o1 = (BigDecimal)args[1].calc(context);
				// Two nulls count as equal under either flag setting.
				if (o0 == null && o1 == null) {
					if (context.isIgnoreNull()) {
						return true;
					}
					return true;
				}
				else if (o0 == null) {
					o0 = FunCalcFactory.zeroDecimal;
				}
				else if (o1 == null) {
					o1 = FunCalcFactory.zeroDecimal;
				}
				return o0.compareTo(o1) == 0;
			}
		});
		define(new FunCalc(">", ">", Type.Boolean, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				BigDecimal o0 = (BigDecimal)args[0].calc(context);
				BigDecimal o1 = (BigDecimal)args[1].calc(context);
				if (o0 == null && o1 == null) {
					if (context.isIgnoreNull()) {
						return true;
					}
					return false;
				}
				else if (o0 == null) {
					o0 = FunCalcFactory.zeroDecimal;
				}
				else if (o1 == null) {
					o1 = FunCalcFactory.zeroDecimal;
				}
				return o0.compareTo(o1) > 0;
			}
		});
		define(new FunCalc(">=", ">=", Type.Boolean, new Type[] { Type.Number, Type.Number }) {
			@Override
			public Object calc(final Evaluator context, final IExpress[] args) {
				BigDecimal o0 = (BigDecimal)args[0].calc(context);
				BigDecimal o1 = (BigDecimal)args[1].calc(context);
				// Two nulls give true under either flag setting; one null side is compared as
				// zero.
				if (o0 == null && o1 == null) {
					if (context.isIgnoreNull()) {
						return true;
					}
					return true;
				}
				else if (o0 == null) {
					o0 = FunCalcFactory.zeroDecimal;
				}
				else if (o1 == null) {
					o1 = FunCalcFactory.zeroDecimal;
				}
				return o0.compareTo(o1) >= 0;
			}
		});
	}

	/**
	 * Tests the absolute gap against the tolerance for the symbol of the original comparison.
	 * Equality and non-strict orderings pass when the gap is at most the tolerance, and strict
	 * orderings only when the gap is strictly smaller. Inequality passes only when the gap exceeds
	 * the tolerance, and unknown symbols give false.
	 */
	private static Boolean compare(String symbol,BigDecimal tolerance,BigDecimal calcResult){
		switch (symbol) {
			case "=":
			case "==":
			case ">=":
			case "<=":
				return tolerance.compareTo(calcResult.abs()) >= 0;
			case "!=":
			case "<>":
				return tolerance.compareTo(calcResult.abs()) < 0;
			case ">":
			case "<":
				return tolerance.compareTo(calcResult.abs()) > 0;
			default:
				return false;
		}
	}

	/**
	 * Converts to double, so a value beyond the range of double becomes infinite and is rejected.
	 */
	private static boolean isNumber(BigDecimal calc){
			Double _double = calc.doubleValue();
			return ! (_double.isInfinite() || _double.isNaN());
	}

	/**
	 * Keys by getName, so a second definition with the same name replaces the first.
	 */
	private static void define(final FunCalc funCalc) {
		FunCalcFactory.defaultFunTable.put(funCalc.getName(), funCalc);
	}

	static {
		// Runs once when the class is initialized, so the table is filled before any static method
		// can return it.
		definedDefault();
	}
}
