/*
 * Turns formula text of the shape IF(condition,then,else) into a ConditionExpr. get accepts only
 * trimmed text matching CONDITION_KEY and strips the leading IF( and the final bracket. parse then
 * splits the rest at commas outside round brackets into three parts, each parsed by
 * ScriptParseUtils. check only reports whether get produced a node.
 */
package kd.epm.eb.business.expr.expr;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.business.expr.ParseException;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.parse.ScriptParseUtils;

public class ConditionExpr2Proxy extends AbstractProxy {

    /**
     * Matches IF in any letter case followed by "(" at the start and ")" at the end; the lazy .*?
     * still has to reach the last character because of $.
     */
    public final static String CONDITION_KEY = "^(?i)IF\\(.*?\\)$";

    public static boolean check(final String formulaStr) throws ParseException {

        final ConditionExpr expr = ConditionExpr2Proxy.get(formulaStr);
        return expr != null;
    }

    public static ConditionExpr get(final String formulaStr) throws ParseException {
        if (formulaStr == null || formulaStr.trim().length() == 0) return null;

        final String _formulaStr = formulaStr.trim();
        if (!_formulaStr.matches(CONDITION_KEY)) return null;
        return ConditionExpr2Proxy.parse(_formulaStr);
    }

    private static ConditionExpr parse(String formulaStr) throws ParseException {
        // IF(((A>B)AND(D>F)),20 * 10,20 * 20)

        if (formulaStr == null) return null;
        // For example, "IF(a>b,1,2)" becomes "a>b,1,2".
        formulaStr = formulaStr.substring(3, formulaStr.length() - 1);

        final ConditionExpr conexpr = new ConditionExpr();

        final int count = formulaStr.length();
        char _char;
        int bracket = 0, brace = 0;
        final StringBuilder conditionStr = new StringBuilder();
        final ScriptParseUtils utils = new ScriptParseUtils();
        List<IExpress> exprs = null;

        int tag = 0;

        // 切割条件表达式，表达式1，表达式2
        for (int index = 0; index < count; index++) {
            _char = formulaStr.charAt(index);
            // Only round brackets are tracked, so a comma inside square or curly brackets still
            // splits the text.
            if (_char == '(') bracket++;
            if (_char == ')') bracket--;
            if (bracket < 0) {
                throw new kd.epm.eb.olap.impl.execute.impl.expr.parse.ParseException(
                		ResManager.loadKDString("业务规则表达式解析错误，请检查", "ConditionProxy_0", "epm-eb-olap", new Object[0]));
            }
            // 结束，刚好是括号结束
            if (bracket == 0 && _char == ',') {
                if (conditionStr.length() > 0) {
                    exprs = utils.prase(conditionStr.toString().trim());
                    if (tag == 0) {
                        if (exprs != null && !exprs.isEmpty()) {
                            conexpr.setCondition(exprs.get(0));
                        }
                    } else if (tag == 1) {
                        if (exprs == null || exprs.isEmpty()) {
                            throw new ParseException("error left express : " + conditionStr);
                        } else {
                            conexpr.setLefts(exprs);
                        }
                    } else {
                        throw new kd.epm.eb.olap.impl.execute.impl.expr.parse.ParseException(
                        		ResManager.loadKDString("业务规则表达式解析错误，请检查", "ConditionProxy_0", "epm-eb-olap", new Object[0]));

                    }
                }
                tag++; // 数量加1
                conditionStr.setLength(0); // 清空
            } else {
                conditionStr.append(_char); // 追加
            }
        }

        // Exactly two top-level commas are required. For "a>b,1,2" the text after the second
        // comma, "2", becomes the false branch; an empty last part leaves it unset.
        if(tag != 2) {
            throw new kd.epm.eb.olap.impl.execute.impl.expr.parse.ParseException(
            		ResManager.loadKDString("业务规则表达式解析错误，请检查", "ConditionProxy_0", "epm-eb-olap", new Object[0]));
        }
        if (conditionStr.length() > 0) {
            exprs = utils.prase(conditionStr.toString().trim());
            if (exprs == null || exprs.isEmpty()) {
                throw new ParseException("error right express : " + conditionStr);
            } else {
                conexpr.setRights(exprs);
            }
        }

        return conexpr;
    }
}
