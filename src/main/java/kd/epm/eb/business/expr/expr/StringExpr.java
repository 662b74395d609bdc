/*
 * Holds a text literal. Display and panel text trim the value and wrap it in double quotes, while
 * toOlap returns the untrimmed value without quotes.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.util.List;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.utils.ExprUtils;

public class StringExpr extends AbstractExpr {
	
	private String value = null;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public StringExpr(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		// Null and blank values both print as an empty pair of quotes; for example, the value "
		// ab " prints as "ab" inside quotes.
		return "\"" + (value != null && value.trim().length() != 0 ? value.trim() : "") + "\"";
	}
	
	@Override
	public IExpress clone() {
		// The copy holds the same String value, and any trimming still happens only when text is
		// produced.
		return new StringExpr(value);
	}

	@Override
	public String toOlap() {
		return value;
	}

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        List<ExprPanel> panels = Lists.newLinkedList();
        ExprUtils.appendStringPanel(env,panels,this.toString());
        return panels;
    }
}
