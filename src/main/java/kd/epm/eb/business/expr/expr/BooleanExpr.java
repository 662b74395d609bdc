/*
 * Models a boolean constant: evaluation returns the stored value, text output is true or false,
 * and the OLAP form is 1 or 0. The same text serves as the cache key and as the single panel of
 * its display.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.util.List;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.Type;
import kd.epm.eb.business.expr.utils.ExprUtils;

public class BooleanExpr extends AbstractExpr {
	/**
	 * Defaults to true when the no-argument constructor is used.
	 */
	private boolean value = true;

	public BooleanExpr() {

	}
	
	public BooleanExpr(boolean value) {
		this.value = value;
	}
	
	public BooleanExpr(String value) {
		// Boolean.parseBoolean gives true only for "true" in any letter case; null and every other
		// text give false.
		this.value = Boolean.parseBoolean(value);
	}

	@Override
    public String toString() {
        return this.value ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
    }
	
	@Override
	public String toOlap() {
		return this.value ? "1" : "0";
	}

	@Override
	public Type getReturnType() {
		return Type.Boolean;
	}

	@Override
	public Object doCalc(Evaluator evaluator) {
		return value;
	}

	@Override
	public String getCacheKey() {
		
		return String.valueOf(this.value);
	}

	@Override
	public List<ExprPanel> toPanel(PanelEnvironment env) {
		
		List<ExprPanel> panels = Lists.newLinkedList();
		ExprUtils.appendStringPanel(env, panels, toString());
		return panels;
	}
}
