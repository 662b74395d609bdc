/*
 * Breaks a script of several formulas into statements, hands each one to its own Parse2RPN, and
 * collects the non-null trees in order.
 */
package kd.epm.eb.business.expr.parse;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.business.expr.face.IExpress;

public class ScriptParseUtils {

    /**
     * Splits the script into statements at each ';' outside brackets and parses each; blank
     * statements give nothing.
     */
    public List<IExpress> prase(String script) {
        List<IExpress> exprs = new ArrayList<>(4);
        int depth = 0;
        int begin = 0;
        for (int i = 0; i <= script.length(); i++) {
            // Past the last character a ; is assumed, so the final statement is parsed even
            // without a trailing semicolon; a;;b gives two trees.
            char c = i < script.length() ? script.charAt(i) : ';';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ';' && depth == 0) {
                Parse2RPN parse2RPN = new Parse2RPN();
                parse2RPN.parse(script.substring(begin, i));
                if (parse2RPN.getExpr() != null) {
                    exprs.add(parse2RPN.getExpr());
                }
                begin = i + 1;
            }
        }
        return exprs;
    }
}
