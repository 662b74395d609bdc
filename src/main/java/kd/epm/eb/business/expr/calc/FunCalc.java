/*
 * Describes one callable operator or function: a lookup name, a display description, declared
 * return and argument types, and a calc method that computes a result from argument expressions.
 */
package kd.epm.eb.business.expr.calc;

import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.Type;
import kd.epm.eb.business.expr.face.IExpress;

public abstract class FunCalc {

    private final String name;

	private final String description;

	protected final Type returnType;

    protected final Type[] argsType;

	/**
	 * The argument-type array is stored as given, and getArgsType returns that same array.
	 */
	public FunCalc(final String name, final String description, final Type returnType, final Type[] argsType) {
		this.name = name;
		this.description = description;
		this.returnType = returnType;
		this.argsType = argsType;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public Type getReturnType() {
		return this.returnType;
	}

	public Type[] getArgsType() {
		return this.argsType;
	}

	/**
	 * Each implementation decides which argument expressions to evaluate, and in what order, by
	 * calling their calc with the same context.
	 */
	public abstract Object calc(final Evaluator context, final IExpress[] args);
}
