/*
 * Service tests of ExamineCheckServiceImpl against the test store and OLAP cells. They cover
 * single and multi checks over report templates bound to examines, pass and fail decisions with
 * tolerance and IF, rule-computed members, the cube size limit, stored reports with annotations,
 * and refused requests. Each test reloads all data first, so reports saved by one test do not
 * reach another. The static helpers range, request and result are also used by
 * ExamineCheckActionTest.
 */
package kd.epm.eb.business.examinev2.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.epm.eb.TestStore;
import kd.bos.algo.olap.OlapServer;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.enums.TriggerEventEnum;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultForExamine;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultItem;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultRow;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.examine.enums.ExamineRowCheckResultEnum;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.examine.request.MultiExamineCheckRequest;
import kd.epm.eb.common.examine.request.ReportCheckRange;
import kd.epm.eb.common.examine.request.SingleExamineCheckRequest;

public class ExamineCheckServiceImplTest {

    private static final ExamineCheckService SERVICE = ExamineCheckServiceImpl.getInstance();
    /**
     * Used to read back the reports that singleCheck and multiCheck save, and to save reports
     * beforehand.
     */
    private static final ExamineCheckReportServiceImpl REPORTS = ExamineCheckReportServiceImpl.getInstance();

    /**
     * The model, examines, rules and annotations in the store, the report cells in the OLAP server.
     */
    public static void loadData() throws IOException {
        // Cells are loaded after TestStore.load, because load empties the OLAP server.
        TestStore.load("model.json", "examinecheck.json");
        OlapServer.loadData(TestStore.read("examinecells.json"));
    }

    /**
     * A check range of the report: the given Entity members, all of A, 2024Q1, Budget, Money.
     */
    public static CheckRange range(int seq, String... entities) {
        // A mutable HashMap, so tests can replace or remove dimensions; the Collections.singleton
        // sets inside it are immutable.
        Map<String, Set<String>> range = new HashMap<>();
        range.put("Entity", new HashSet<>(Arrays.asList(entities)));
        // A is listed explicitly together with its children A1, A2 and A3.
        range.put("Account", new HashSet<>(Arrays.asList("A", "A1", "A2", "A3")));
        range.put("BudgetPeriod", Collections.singleton("2024Q1"));
        range.put("DataType", Collections.singleton("Budget"));
        range.put("Metric", Collections.singleton("Money"));
        return new CheckRange(seq, range);
    }

    static SingleExamineCheckRequest request(long reportProcessId, long templateId) {
        // One range with seq 1 over entities E1 and E2, for dataset 10.
        ReportCheckRange report = new ReportCheckRange(reportProcessId, templateId, 10L, Collections.singletonList(range(1, "E1", "E2")));
        return new SingleExamineCheckRequest(1L, report);
    }

    static ExamineCheckResultForExamine result(ExamineCheckReport report, String number) {
        // For an unknown number, indexOf gives -1 and get throws IndexOutOfBoundsException.
        return report.getExamineCheckResultForExamineList().get(report.getExamineNumberList().indexOf(number));
    }

    @BeforeEach
    void setUp() throws IOException {
        loadData();
    }

    @Test
    void singleCheckRunsEveryBoundExamineAndSavesTheReport() {
        // The request's executor id should come from the current user, set here to 77.
        RequestContext.getOrCreate().setCurrUserId(77L);
        SingleExamineCheckRequest request = request(1L, 500L);
        ExamineCheckReport report = SERVICE.singleCheck(request);

        // singleCheck writes the executor id and trigger event back onto the request it was given.
        assertEquals(Long.valueOf(77L), request.getExecutorId());
        assertEquals(TriggerEventEnum.PREPARING_CHECK, request.getTriggerEvent());
        assertEquals(ExamineCheckResultEnum.NoPass, report.getExamineCheckResultEnum());
        // The saved report is the same instance that singleCheck returned.
        assertSame(report, REPORTS.queryCheckReportByReportProcess(1L));

        ExamineCheckResultForExamine sum = result(report, "X1");
        assertEquals(ExamineCheckResultEnum.NoPass, sum.getExamineCheckResultEnum());
        // failures first: E2 has 50 against 30 + 10
        ExamineCheckResultRow failed = sum.getExamineCheckResultItemList().get(0).getMainRow();
        assertEquals(ExamineRowCheckResultEnum.NoPass, failed.getCheckResult());
        assertEquals("Sum(X1)", failed.getName());
        // Left is 50 and right is 30 + 10 = 40, so the difference is 50 - 40 = 10; all three come
        // back as strings.
        assertEquals(Arrays.asList("50", "40", "10"), Arrays.asList(failed.getLeftValue(), failed.getRightValue(), failed.getDifference()));
        // E1's passing row follows the failing row of E2.
        assertEquals(ExamineRowCheckResultEnum.Pass, sum.getExamineCheckResultItemList().get(1).getMainRow().getCheckResult());

        // a passing examine whose range (E's children in the business model's view: E2) holds Entity
        ExamineCheckResultForExamine cover = result(report, "X2");
        assertEquals(ExamineCheckResultEnum.Pass, cover.getExamineCheckResultEnum());
        assertEquals(1, cover.getExamineCheckResultItemList().size());
        assertEquals("E2", cover.getSameMembers().get("Entity"));
    }

    @Test
    void toleranceAndIfDecideThePass() {
        // Template 501 binds examines X3 and X4, as the multi-check test also shows.
        ExamineCheckReport report = SERVICE.singleCheck(request(2L, 501L));

        // The report passes overall, although X3 finds a difference of 10.
        assertEquals(ExamineCheckResultEnum.Pass, report.getExamineCheckResultEnum());
        // E2's difference of 10 lies within the absolute tolerance of 12
        ExamineCheckResultRow near = result(report, "X3").getExamineCheckResultItemList().stream()
                .map(ExamineCheckResultItem::getMainRow).filter(row -> "10".equals(row.getDifference())).findFirst().get();
        // The row is picked by its difference rather than by its position.
        assertEquals(ExamineRowCheckResultEnum.Pass, near.getCheckResult());

        // E2 fails the condition A1 > 80, so the else branch A1 > A2 is checked and detailed
        for (ExamineCheckResultItem item : result(report, "X4").getExamineCheckResultItemList()) {
            // Child row 0 holds the result of the IF condition for that item.
            ExamineCheckResultRow condition = item.getChildRows().get(0);
            boolean e2 = item.getItrMemberList().contains("E2");
            assertEquals(e2 ? ExamineRowCheckResultEnum.False : ExamineRowCheckResultEnum.True, condition.getCheckResult());
            // E1 meets the condition, so its right value is the then-branch's 100. E2 takes the
            // else branch, whose right side is A2 = 30.
            assertEquals(e2 ? "30" : "100", item.getMainRow().getRightValue());
        }
    }

    @Test
    void ruleComputesTheParentMember() {
        // A is computed from A1..A3 by the rule, in place of its stale stored cell; so is B of
        // the other dataset from B1, by that dataset's rule
        ExamineCheckReport report = SERVICE.singleCheck(request(3L, 503L));
        assertEquals(ExamineCheckResultEnum.Pass, report.getExamineCheckResultEnum());
        // X5 yields two items, one per entity of the range.
        assertEquals(2, result(report, "X5").getExamineCheckResultItemList().size());
        // X6's right value of 90 is B as the other dataset's rule computes it from B1.
        assertEquals("90", result(report, "X6").getExamineCheckResultItemList().get(0).getMainRow().getRightValue());
    }

    @Test
    void cubeOverTheLimitGivesOverRange() {
        Set<String> entities = new HashSet<>();
        Set<String> periods = new HashSet<>();
        // With 4 accounts, 1000 entities and 1000 periods, the range covers 4 × 1000 × 1000 =
        // 4,000,000 coordinates, which yields OverRange.
        for (int i = 0; i < 1000; i++) {
            entities.add("E" + i);
            periods.add("P" + i);
        }
        CheckRange range = range(1, "E1");
        range.getCheckRange().put("Entity", entities);
        range.getCheckRange().put("BudgetPeriod", periods);
        ReportCheckRange reportRange = new ReportCheckRange(4L, 500L, 10L, Collections.singletonList(range));

        ExamineCheckReport report = SERVICE.singleCheck(new SingleExamineCheckRequest(1L, reportRange));
        assertEquals(ExamineCheckResultEnum.OverRange, report.getExamineCheckResultEnum());
        // An over-range report carries no examine results.
        assertEquals(0, report.getExamineCheckResultForExamineList().size());
    }

    @Test
    void storedReportDecidesWithoutExamineOrWithAnnotation() {
        ExamineCheckReport stored = new ExamineCheckReport();
        stored.setReportProcessId(9L);
        // Saves a report for process 9 to see whether a check with no bound examine removes it.
        REPORTS.saveCheckReport(stored);
        // no examine bound to the template: the stored report and the annotation go
        assertNull(SERVICE.singleCheck(request(9L, 502L)));
        // Besides the null result, the stored report and the annotation of process 9 are gone.
        assertNull(REPORTS.queryCheckReportByReportProcess(9L));
        assertNull(REPORTS.getAnnotationInfo(1L, 9L));

        // The same object is saved again under process 8, which has an annotation in the loaded
        // data, asserted below.
        stored.setReportProcessId(8L);
        REPORTS.saveCheckReport(stored);
        // an annotated report comes back as stored, unchecked
        assertSame(stored, SERVICE.singleCheck(request(8L, 500L)));
        // The annotation stays in place after the call.
        assertNotNull(REPORTS.getAnnotationInfo(1L, 8L));
    }

    @Test
    void requestWithoutModelOrRangeIsRefused() {
        // An empty range list counts as an empty report.
        ReportCheckRange noRange = new ReportCheckRange(1L, 500L, 10L, Collections.emptyList());
        // A null model id is refused with its own message.
        KDBizException noModel = assertThrows(KDBizException.class,
                () -> SERVICE.singleCheck(new SingleExamineCheckRequest(null, request(1L, 500L).getReportCheckRange())));
        assertEquals("请选择体系", noModel.getMessage());
        KDBizException empty = assertThrows(KDBizException.class, () -> SERVICE.singleCheck(new SingleExamineCheckRequest(1L, noRange)));
        assertEquals("报表为空，请检查。", empty.getMessage());
        // multiCheck refuses the same empty range.
        assertThrows(KDBizException.class, () -> SERVICE.multiCheck(new MultiExamineCheckRequest(1L, Collections.singletonList(noRange))));
    }

    @Test
    void multiCheckGivesOneReportPerTemplateSavedTogether() {
        // Processes 21 and 22 use templates 500 and 501.
        List<ReportCheckRange> reports = Arrays.asList(request(21L, 500L).getReportCheckRange(), request(22L, 501L).getReportCheckRange());
        List<ExamineCheckReport> checked = SERVICE.multiCheck(new MultiExamineCheckRequest(1L, reports));

        assertEquals(2, checked.size());
        // Both reports are saved and can be read back together by their process ids.
        assertEquals(2, REPORTS.queryCheckReportByReportProcessList(new HashSet<>(Arrays.asList(21L, 22L))).size());
        for (ExamineCheckReport report : checked) {
            boolean first = report.getReportProcessId() == 21L;
            // Examine numbers follow each template's binding, X1 and X2 for 500 and X3 and X4 for
            // 501; only the first report fails.
            assertEquals(first ? Arrays.asList("X1", "X2") : Arrays.asList("X3", "X4"), report.getExamineNumberList());
            assertEquals(first ? ExamineCheckResultEnum.NoPass : ExamineCheckResultEnum.Pass, report.getExamineCheckResultEnum());
        }
    }
}
