/*
 * Holds a function name and its parameter expressions. It prints them as "@" plus the name and a
 * bracketed, comma-separated parameter list, or as an empty string when the name is blank.
 */
package kd.epm.eb.business.expr.expr;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.business.expr.face.IExpress;

public class FunctionExpr extends AbstractExpr {
	private String functionName = null;
	private List<IExpress> params = new ArrayList<>();

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public List<IExpress> getParams() {
		return params;
	}

	public void setParams(List<IExpress> params) {
		this.params = params;
	}

	@Override
	public String toString() {
		if (functionName == null || functionName.trim().length() == 0) {
			return "";
		}
		// The name is printed as registered, so the text parses back (names match case-sensitively).
		StringBuilder expr = new StringBuilder("@").append(functionName);
		expr.append("(");
		// Each parameter is followed by a comma and the last comma is cut off: parameters "a" and
		// "b" give "@Name(a,b)", and no parameters give "@Name()".
		if (!params.isEmpty()) {
			for (int i = 0, in = params.size(); i < in; i++) {
				expr.append(params.get(i).toString() + ",");
			}
			if (expr.length() > 0) {
				expr.setLength(expr.length() - 1); // remove end ','
			}
		}
		expr.append(")");
		return expr.toString();
	}

}
