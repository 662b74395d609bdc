/*
 * Checks how formula trees lay themselves out for display. toPanel turns a tree into a flat list
 * of panels, where member references find their name and value in the map by the member key set on
 * them. getShowString instead renders members through an Evaluator's model cache, main dimension
 * and template-number map. render joins the panels into one string so that each test can compare a
 * whole layout at once.
 */
package kd.epm.eb.business.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.epm.eb.TestStore;
import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.examinev2.vo.ExprPanelTypeEnum;
import kd.epm.eb.business.examinev2.vo.ReportShowExamineMemberBo;
import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.expr.MemberExpr;
import kd.epm.eb.business.expr.expr.MemberGroupExpr;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.common.cache.ModelCacheContext;

class PanelTest {

    /**
     * Keyed by member key. Each entry gives the name and value that a member panel carrying that
     * key shows.
     */
    private static final Map<String, ReportShowExamineMemberBo> MEMBERS = new HashMap<>();

    static {
        MEMBERS.put("MGE0", new ReportShowExamineMemberBo("Cash", 5));
        MEMBERS.put("MGE1", new ReportShowExamineMemberBo("Bank", 2));
        MEMBERS.put("ME2", new ReportShowExamineMemberBo("Stock", 3));
    }

    /**
     * The panels as one line: a member panel as [name=value], any other as its text.
     */
    private static String render(IExpress expr) {
        StringBuilder str = new StringBuilder();
        for (ExprPanel panel : expr.toPanel(new PanelEnvironment(MEMBERS))) {
            if (panel.getType() == ExprPanelTypeEnum.Member) {
                str.append('[').append(panel.getShowString()).append('=').append(panel.getValue()).append(']');
            } else {
                str.append(panel.getShowString());
            }
        }
        return str.toString();
    }

    @Test
    void panelsCarryMemberNamesAndValues() {
        BinaryExpr expr = (BinaryExpr) ParseTest.parse("@MGE(Account|A1) = (@MGE(Account|A2) + Account|A3) * 2");
        BinaryExpr plus = (BinaryExpr) ((BinaryExpr) expr.getRight()).getLeft();
        ((MemberGroupExpr) expr.getLeft()).setMemberKey("MGE0");
        ((MemberGroupExpr) plus.getLeft()).setMemberKey("MGE1");
        ((MemberExpr) plus.getRight()).setMemberKey("ME2");
        // Group members and plain members both take their panel text from their key. The brackets
        // around the sum are kept because it sits under the product.
        assertEquals("[Cash=5]=([Bank=2]+[Stock=3])*2", render(expr));
    }

    @Test
    void andOrAndIfAreLaidOutInCallForm() {
        // AND and OR are laid out as nested calls rather than infix.
        assertEquals("AND(1>0,OR(2>1,false))", render(ParseTest.parse("1 > 0 AND (2 > 1 OR false)")));
        // The string literal keeps its quotes in the panel text.
        assertEquals("IF(1>0,2.5,\"x\")", render(ParseTest.parse("IF(1 > 0, 2.5, \"x\")")));
    }

    @Test
    void showStringsCarryMainDimensionNames() throws IOException {
        TestStore.load("model.json");
        Evaluator evaluator = new Evaluator();
        evaluator.setMainDim("Account");
        evaluator.setModelCache(ModelCacheContext.getOrCreate(1L));
        evaluator.setTemplateIdToNumMap(Collections.singletonMap(42L, "T1"));
        IExpress expr = ParseTest.parse("@MGE(t|42#Account|A1,Entity|E1) = Account|A2 + Account|X9");
        // A1 shows under its name with the template number in front, and the non-main Entity part
        // is left out. X9 shows as its number.
        assertEquals("{T1|Cash}={Bank}+{X9}", expr.getShowString(evaluator));
    }
}
