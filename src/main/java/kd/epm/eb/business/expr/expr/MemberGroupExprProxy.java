/*
 * Turns the text form of a member group into a MemberGroupExpr. parse returns null for empty text,
 * text without '(' or a wrong tag, and throws on a malformed body. get wraps parse, logs any
 * exception and returns null. check calls parse directly, so an exception from a malformed body
 * reaches check's caller.
 */
package kd.epm.eb.business.expr.expr;

import kd.epm.eb.business.expr.ParseException;
import kd.epm.eb.common.utils.StringUtils;

public class MemberGroupExprProxy extends AbstractProxy {
    
    public static final String TAG = "MGE";
    
    public static boolean check(String exprStr) {
        MemberGroupExpr expr = MemberGroupExprProxy.parse(exprStr);
        return expr != null;
    }
   
    public static MemberGroupExpr get(String exprStr) {
        MemberGroupExpr expr = null;

        try {
            expr = MemberGroupExprProxy.parse(exprStr);
        } catch (Exception ex) {
            logger.error("parse MemberGroupExpr error:" + exprStr, ex);
        }

        return expr;
    }

    /**
     * Parses one leading character, the tag and "(", an optional
     * "...|templateId#" part, then comma-separated "dim|member" pairs and ")".
     * 
     * @param exprStr
     * @return
     * @throws ParseException
     */
    public static MemberGroupExpr parse(String exprStr) throws ParseException {

        if (StringUtils.isEmpty(exprStr)) {
            return null;
        }
        exprStr = exprStr.trim();

        int index = exprStr.indexOf("(");
        if (index == -1) {
            return null;
        }

        // The tag is read from index 1, so the first character is skipped whatever it is. For
        // example, "xMGE(Entity|E1,Account|A1)" gives the tag "MGE".
        String exprTag = exprStr.substring(1, index);
        if (!exprTag.equals(MemberGroupExprProxy.TAG)) {
            return null;
        }

        MemberGroupExpr memberGroupExpr = new MemberGroupExpr();

        // The last character is dropped as the closing bracket; the example above leaves the body
        // "Entity|E1,Account|A1".
        String membStr = exprStr.substring(index + 1, exprStr.length() - 1);

        // The second '|' field of the text before the first '#' is parsed as the template id. For
        // example, "t|1001#Entity|E1" sets 1001 and leaves "Entity|E1"; a non-numeric id throws
        // NumberFormatException.
        int hashIndex = membStr.indexOf('#');
        if(hashIndex!=-1){
            String templateString = membStr.substring(0, hashIndex);
            long templateId = Long.parseLong(templateString.split("\\|")[1]);
            memberGroupExpr.setTemplateId(templateId);
            membStr = membStr.substring(hashIndex + 1);
        }
        String[] dimGrops = membStr.split(",");
        // Each pair must contain '|', because a pair without it throws an
        // ArrayIndexOutOfBoundsException at index 1. If pairs repeat a dimension, addMember keeps
        // the later one.
        for (String dimMembStr : dimGrops) {
            String dimNum = dimMembStr.split("\\|")[0];
            String membNum = dimMembStr.split("\\|")[1];

            MemberExpr membExpr = new MemberExpr();
            membExpr.setDimNumber(dimNum);
            membExpr.setNumber(membNum);
            memberGroupExpr.addMember(membExpr);
        }

        return memberGroupExpr;
    }

}
