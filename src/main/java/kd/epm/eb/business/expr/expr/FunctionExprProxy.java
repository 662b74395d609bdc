/*
 * Turns text of the shape @Name(args) into a FunctionExpr. The name must be one of the names
 * collected by getFunctionName. The argument text is split at commas outside round, square and
 * curly brackets, and each piece is parsed by ScriptParseUtils and appended in order. parse
 * returns null for text that does not look like a function and for ParseExceptions raised inside
 * its try block. get also logs and swallows any other exception, while check lets those reach its
 * caller.
 */
package kd.epm.eb.business.expr.expr;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.epm.eb.business.expr.ParseException;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.parse.ScriptParseUtils;
import kd.epm.eb.common.utils.StringUtils;

public class FunctionExprProxy extends AbstractProxy {

	public static boolean check(String functionStr) {
		FunctionExpr expr = parse(functionStr);
		return expr == null ? false : true;
	}

	public static FunctionExpr get(String functionStr) {
		FunctionExpr expr = null;
		try {
			expr = parse(functionStr);
		} catch (Exception ex) {
			logger.error("parse function error:" + functionStr, ex);
		}
		return expr;
	}

	/**
	 * 解析函数字符串
	 */
	private static FunctionExpr parse(String functionStr) throws ParseException {
		// Null or empty text raises ParseException outside the try block below, so get logs it and
		// returns null while check throws it.
		if (StringUtils.isEmpty(functionStr)) {
			throw new ParseException("error function or function is null.");
		}
		String functionName = null;  //函数名称
        String function = null;      //函数（包含名称+参数）
        String paramStr = null;      //参数
        
		int pSize = 0;
		int bkSize = 0;
		int brSize = 0;
		int index = 0;

		List<IExpress> params = null;
		FunctionExpr expr = null;

		functionStr = functionStr.trim();
		try {
			// ======== 处理函数名称
			if (!functionStr.startsWith("@")) {
				return null;
			}
			int begin = functionStr.indexOf("(");
			if (begin == -1) {
				return null;
			}
			// The name runs from after @ to the first "(": "@Children(x)" gives "Children".
			functionName = functionStr.substring(1, begin);
			// An unregistered name or a missing final ")" raises ParseException, which is caught
			// below, so the result is null.
			if (StringUtils.isEmpty(functionName) || !getFunctionName().contains(functionName)
					|| !functionStr.endsWith(")")) {
				throw new ParseException("Unsupported functions." + functionName);
			}
			expr = new FunctionExpr();
			expr.setFunctionName(functionName);
			// ======== 处理参数内容
			ScriptParseUtils utils = new ScriptParseUtils();
			function = functionStr.substring(begin + 1, functionStr.length() - 1); // 去掉最后")" 方法参数
			// Parse Parameters
			for (int i = 0, in = function.length(); i < in; i++) {
				char _char = function.charAt(i);
				if ('(' == _char) {
					pSize++;
				} else if ('[' == _char) {
					bkSize++;
				} else if ('{' == _char) {
					brSize++;
				} else if (')' == _char) {
					pSize--;
				} else if (']' == _char) {
					bkSize--;
				} else if ('}' == _char) {
					brSize--;
				}
				if (pSize == 0 && bkSize == 0 && brSize == 0 && ',' == _char) {
					paramStr = function.substring(index, i);
					index = i + 1;
					// A piece may parse into several expressions; all are appended, and a null
					// result adds nothing.
					params = utils.prase(paramStr);
					if (params != null) {
						expr.getParams().addAll(params);
					}
				}
				// Last String Parameter.
				if (i == function.length() - 1) {
					paramStr = function.substring(index, i + 1);
					params = utils.prase(paramStr);
					if (params != null) {
						expr.getParams().addAll(params);
					}
				}

			}
		} catch (ParseException ex) {
			logger.error("function parse error:", ex);
			expr = null;
		}
		return expr;
	}

	/**
	 * Filled lazily by getFunctionName and shared by all callers.
	 */
	private static final Set<String> functionName = new HashSet<>(16);

	public static final String Self = "Self";
	public static final String Descendants = "Descendants";
	public static final String Idescendants = "Idescendants";
	public static final String Children = "Children";
	public static final String IChildrens = "IChildrens";
	public static final String Siblings = "Siblings";
	public static final String ISiblings = "ISiblings";
	public static final String Leafs = "Leafs";
	public static final String NotLeafs = "NotLeafs";
	public static final String Ancestors = "Ancestors";
	public static final String IAncestors = "IAncestors";
	public static final String Remove = "Remove";
	public static final String IF = "IF";
	public static final String AND = "AND";
	public static final String OR = "OR";

	/**
	 * The set is filled on first use with the names of every String field of this class, so adding
	 * any String field registers a new function name. If filling fails, the set stays empty and is
	 * rebuilt on the next call. The fill is synchronized, so no thread sees a partly filled set.
	 */
	public static synchronized Set<String> getFunctionName() {
		if (functionName.isEmpty()) {
			try {
				Field[] fields = FunctionExprProxy.class.getDeclaredFields();
				if (fields != null) {
					for (Field field : fields) {
						// Only String-typed fields count, so the Set field itself is skipped. The
						// field names, not their values, are registered; with the fields shown
						// they coincide, giving 15 names.
						if (field.getType() == String.class) {
							functionName.add(field.getName());
						}
					}
				}
			} catch (Exception ex) {

			}
		}
		return functionName;
	}

}
