/*
 * Checks how ExamineCheckServiceImpl.singleCheck combines several check ranges of one report under
 * one examine result, and how a range without an Entity entry is treated. It uses the data that
 * ExamineCheckServiceImplTest loads. Item member lists are positional, so members are located
 * through the index of their dimension in getDiffDimensions.
 */
package kd.epm.eb.business.examinev2.check;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.epm.eb.business.examinev2.service.ExamineCheckServiceImpl;
import kd.epm.eb.business.examinev2.service.ExamineCheckServiceImplTest;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultForExamine;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultItem;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.examine.request.ReportCheckRange;
import kd.epm.eb.common.examine.request.SingleExamineCheckRequest;

public class ExamineCheckActionTest {

    @Test
    void rangesOfOneExamineMergeOnAlignedCoordinates() throws IOException {
        // Resets the store, the caches and the OLAP cells, since this class has no setup of its
        // own.
        ExamineCheckServiceImplTest.loadData();
        // the first range holds Entity at E2, the second iterates E1 and E2
        ReportCheckRange report = new ReportCheckRange(1L, 500L, 10L,
                Arrays.asList(ExamineCheckServiceImplTest.range(1, "E2"), ExamineCheckServiceImplTest.range(2, "E1", "E2")));
        ExamineCheckReport checked = ExamineCheckServiceImpl.getInstance().singleCheck(new SingleExamineCheckRequest(1L, report));
        ExamineCheckResultForExamine sum = checked.getExamineCheckResultForExamineList().get(0);

        assertEquals(ExamineCheckResultEnum.NoPass, sum.getExamineCheckResultEnum());
        List<String> dims = sum.getDiffDimensions();
        // The items from both ranges sit under one examine result: one from the first range and
        // two from the second.
        assertEquals(3, sum.getExamineCheckResultItemList().size());
        for (ExamineCheckResultItem item : sum.getExamineCheckResultItemList()) {
            // Reads the Entity member at the position Entity holds among the diff dimensions.
            String entity = item.getItrMemberList().get(dims.indexOf("Entity"));
            // In the loaded cells, the left value is 50 for E2 and 100 for E1.
            assertEquals("E2".equals(entity) ? "50" : "100", item.getMainRow().getLeftValue());
            assertEquals("A1", item.getItrMemberList().get(dims.indexOf("Account")));
        }

        // a range that leaves Entity out does not restrict it: X2 checks its scope's E2
        CheckRange noEntity = ExamineCheckServiceImplTest.range(1);
        noEntity.getCheckRange().remove("Entity");
        report = new ReportCheckRange(2L, 500L, 10L, Collections.singletonList(noEntity));
        checked = ExamineCheckServiceImpl.getInstance().singleCheck(new SingleExamineCheckRequest(1L, report));
        // The result is looked up by examine number rather than by position.
        ExamineCheckResultForExamine cover = checked.getExamineCheckResultForExamineList().get(checked.getExamineNumberList().indexOf("X2"));
        // Entity comes out as a same member, held at E2 by X2's own scope.
        assertEquals("E2", cover.getSameMembers().get("Entity"));
        assertEquals("50", cover.getExamineCheckResultItemList().get(0).getMainRow().getLeftValue());
    }
}
