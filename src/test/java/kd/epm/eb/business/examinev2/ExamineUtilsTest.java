/*
 * Tests the examine formula parser and ExamineBo against the model in the test store. It covers
 * how quoted member groups and IF are parsed and printed, how dimension ranges expand over a
 * business model's view, and how an examine's member groups are split into items per dataset. The
 * model is loaded once for the class, since these tests only read it.
 */
package kd.epm.eb.business.examinev2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.TestStore;
import kd.epm.eb.business.examinev2.domain.ExamineBo;
import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.expr.ConditionExpr;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.common.examine.bo.ExamineItem;
import kd.epm.eb.common.examine.domain.ExamineDto;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExamineUtilsTest {

    @BeforeAll
    static void loadModel() throws IOException {
        TestStore.load("model.json");
    }

    private static Set<String> set(String... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    @Test
    void parsesQuotedMemberGroupsAndIf() {
        // A quoted group is a comma-separated list of dimension|member pairs. Each group becomes
        // one MGE term, printed with @ between dimension and member.
        IExpress plain = ExamineUtils.parse("\"Account|A1,Entity|E1\" = \"Account|A2\" + \"Account|A3\"");
        assertTrue(plain instanceof BinaryExpr);
        assertEquals("MGE(Account@A1,Entity@E1)=MGE(Account@A2)+MGE(Account@A3)", plain.toString());

        // IF takes a condition, a then-formula and an else-formula. toString and toOlap both break
        // lines with CRLF, and toOlap prints each group as a v('...') lookup.
        IExpress condition = ExamineUtils.parse("IF(\"Account|A1\" > 0, \"Account|A2\" = \"Account|A3\", \"Account|A2\" = 0)");
        assertTrue(condition instanceof ConditionExpr);
        assertEquals("IF [MGE(Account@A1)>0] {\r\nMGE(Account@A2)=MGE(Account@A3);\r\n} ELSE {\r\nMGE(Account@A2)=0;\r\n}", condition.toString());
        assertEquals("IF (v('Account|A1')>0) {\r\nv('Account|A2')=v('Account|A3');\r\n} ELSE {\r\nv('Account|A2')=0;\r\n}", condition.toOlap());
    }

    @Test
    void expandsDimensionRangesOverTheBusinessModelsView() {
        String json = "{\"Entity\":[{\"number\":\"E\",\"range\":\"Children\"}],"
                + "\"Account\":[{\"number\":\"A\",\"range\":\"Idescendants\"},{\"number\":\"B1\",\"range\":\"IAncestors\"}]}";
        // Ranges are expanded over business model 100's view. There, Children of E gives only E2,
        // Idescendants of A includes A itself, and IAncestors of B1 gives B1 and B.
        Map<String, Set<String>> withView = ExamineUtils.parseDimRangeStrToMap(json, 1L, 100L);
        assertEquals(set("E2"), withView.get("Entity"));
        assertEquals(set("A", "A1", "A2", "A3", "B1", "B"), withView.get("Account"));
        // a business model without a view of Entity expands over the dimension's own tree
        assertEquals(set("E1", "E2"), ExamineUtils.parseDimRangeStrToMap(json, 1L, 999L).get("Entity"));
    }

    private static ExamineBo examineBo(String formula) {
        ExamineDto dto = new ExamineDto();
        dto.setModelId(1L);
        dto.setDatasetId(10L);
        dto.setFormulaStr(formula);
        return new ExamineBo(dto);
    }

    /**
     * Prints each item as its member key, L for a left-hand item, a colon and its dataset id, for
     * example MGE0L:10, joined by commas.
     */
    private static String items(ExamineBo bo) {
        return bo.getExamineItemList().stream().map(item -> item.getMemberKey() + (item.isLeft() ? "L" : "") + ":" + item.getDatasetId())
                .collect(Collectors.joining(","));
    }

    @Test
    void examineBoCollectsItemsPerDataset() {
        ExamineBo plain = examineBo("\"Account|A1\" = \"Account|A2\" + \"Account|B1,Entity|E1,DataType|Budget\"");
        // MGE keys are numbered in formula order. The group with B1 goes to dataset 20, the other
        // groups to the examine's dataset 10.
        assertEquals("MGE0L:10,MGE1:10,MGE2:20", items(plain));
        assertEquals(set("A1", "A2"), plain.getExprRefMembers().get(10L).get("Account"));
        // the group with an Account member of dataset 20 counts there, without the dimension dataset 20 lacks
        assertEquals("{Account=[B1], Entity=[E1]}", plain.getExprRefMembers().get(20L).toString());
        assertEquals(set("Entity", "Account", "BudgetPeriod", "DataType", "Metric"), plain.getUsedDimNumbers());
        // MGE2's used dimensions leave out DataType, although its group names DataType.
        assertEquals(set("Entity", "Account", "BudgetPeriod"), plain.getMemberKeyUsedDimMap().get("MGE2"));
        ExamineItem group = plain.getExamineItemMap().get("MGE2");
        // The item's members drop DataType in the same way.
        assertEquals("{Account=B1, Entity=E1}", group.getMembers().toString());

        ExamineBo condition = examineBo("IF(\"Account|A1\" > 0, \"Account|A2\" = \"Account|A3\", \"Account|A2\" = 0)");
        // Inside an IF, both the condition's group and the then-branch's left side count as left
        // items. The else branch's A2 gets a new key, MGE3, rather than reusing MGE1.
        assertEquals("MGE0L:10,MGE1L:10,MGE2:10,MGE3:10", items(condition));
        // A2 appears twice in the formula but once among the referenced members.
        assertEquals(set("A1", "A2", "A3"), condition.getExprRefMembers().get(10L).get("Account"));
    }
}
