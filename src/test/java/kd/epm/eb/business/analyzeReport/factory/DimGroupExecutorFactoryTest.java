/*
 * Tests how DimGroupExecutorFactory.parserAndSelParam picks an executor class for an analysis
 * indicator loaded from the test store, and which members it records for fetching. Each test
 * changes one property of a stored indicator and builds it against model 1 with a page
 * BudgetPeriod variable. It then checks the executor type and the member sets written into
 * dimMembers for dataset 10. Formula indicators also fill formulaDimGroups with the ids they name.
 */
package kd.epm.eb.business.analyzeReport.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.epm.eb.TestStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.analyzeReport.execute.DimGroupBgRateExecutor;
import kd.epm.eb.business.analyzeReport.execute.DimGroupExecutor;
import kd.epm.eb.business.analyzeReport.execute.DimGroupFormulaExecutor;
import kd.epm.eb.business.analyzeReport.execute.DimGroupPeriodDivExecutor;
import kd.epm.eb.business.analyzeReport.execute.DimGroupPeriodExecutor;
import kd.epm.eb.business.analyzeReport.execute.IDimGroupExecutor;
import kd.epm.eb.common.analysereport.pojo.VarParams;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;

class DimGroupExecutorFactoryTest {

    /**
     * The factory fills this map, per dataset id, from dimension number to member numbers. It is
     * cleared before each build, so checks see the members of one build only.
     */
    private final Map<Long, Map<String, Set<String>>> dimMembers = new HashMap<>();
    /**
     * Collects the indicator ids a formula refers to; it is not cleared between builds.
     */
    private final Set<Long> formulaDimGroups = new HashSet<>();

    @BeforeEach
    void loadStore() throws Exception {
        // Reloads the model and indicators before each test, because TestStore.load empties the
        // store and caches, so property changes made by one test do not carry over.
        TestStore.load("model.json", "analyzereport.json");
    }

    /** An indicator of the store, with the given property changed. */
    private DynamicObject indicator(long id, String property, Object value) {
        DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(id, "eb_analyseindicator", "*");
        obj.set(property, value);
        return obj;
    }

    /** The indicator 601 with its fixed period changed. */
    private DynamicObject atPeriod(String suitObject, String period) {
        // Entry 1 of memberentry is the entry whose member number is replaced by the given period.
        DynamicObject obj = indicator(601L, "suitobject", suitObject);
        obj.getDynamicObjectCollection("memberentry").get(1).set("member.number", period);
        return obj;
    }

    private IDimGroupExecutor build(DynamicObject obj, String pagePeriod) {
        dimMembers.clear();
        // The page period reaches the factory through the BudgetPeriod variable; tests whose
        // indicator fixes its own period pass null.
        VarParams varParams = new VarParams(Collections.singletonMap("BudgetPeriod", pagePeriod), 1L);
        return DimGroupExecutorFactory.parserAndSelParam(obj, ModelCacheContext.getOrCreate(1L), dimMembers, varParams, formulaDimGroups);
    }

    private Set<String> fetched(String dimNumber) {
        // Reads dataset 10's fetched members and throws NullPointerException if the build recorded
        // nothing for that dataset.
        return dimMembers.get(10L).get(dimNumber);
    }

    private static Set<String> set(String... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    @Test
    void fixedMembersGiveThePlainExecutor() {
        DimGroupExecutor executor = (DimGroupExecutor) build(indicator(601L, "suitobject", null), "2025Q1");
        assertSame(DimGroupExecutor.class, executor.getClass());
        // The expected key begins with a null slot, followed by the indicator's fixed members.
        assertEquals(new MembersKey(new String[] {null, "E1", "A1", "2025Q2", "Budget", "Money"}), executor.getMembersKey());
        assertEquals(set("E1"), fetched("Entity"));
        assertEquals(set("2025Q2"), fetched("BudgetPeriod"));
        assertEquals(MetricDataTypeEnum.CURRENCY, executor.getMetricDataType());
        assertEquals(3, executor.getDimGroupDataFormat().getUnit());
    }

    @Test
    void periodParameterShiftsThePagePeriod() {
        // one step back from the first quarter of 2025 is the last quarter of 2024
        assertSame(DimGroupPeriodExecutor.class, build(indicator(602L, "suitobject", null), "2025Q1").getClass());
        // In the test model the last quarter of 2024 is 2024Q2, so one step back from 2025Q1 lands
        // there.
        assertEquals(set("2024Q2"), fetched("BudgetPeriod"));
    }

    @Test
    void periodParameterOutsideTheModelIsRefused() {
        DynamicObject next = indicator(602L, "suitobject", null);
        // Member 502 is a parameter that shifts forward. From 2025Q2, the model's last quarter,
        // its target falls outside the model's periods and the build throws.
        next.getDynamicObjectCollection("memberentry").get(1).set("member.id", "502");
        KDBizException e = assertThrows(KDBizException.class, () -> build(next, "2025Q2"));
        assertEquals("期间变量【Next period】选择的期间值【2025Q2】偏移【1】后的期间值不在当前体系的预算期间内，请调整。", e.getMessage());
        // the none member after FY2025 is no period to shift to
        assertThrows(KDBizException.class, () -> build(next, "FY2025"));
        // An id with no parameter behind it fails with a different message that carries the id.
        next.getDynamicObjectCollection("memberentry").get(1).set("member.id", "999");
        assertEquals("获取期间偏移量失败：999", assertThrows(KDBizException.class, () -> build(next, "2025Q2")).getMessage());
    }

    @Test
    void growthAddsTheComparisonPeriod() {
        // year-on-year growth: the same quarter a year before
        assertSame(DimGroupPeriodDivExecutor.class, build(indicator(601L, "suitobject", "1"), null).getClass());
        // Both the indicator's own period and its comparison period are fetched.
        assertEquals(set("2025Q2", "2024Q2"), fetched("BudgetPeriod"));
        // ring: the quarter before, across the year
        build(atPeriod("4", "2025Q1"), null);
        assertEquals(set("2025Q1", "2024Q2"), fetched("BudgetPeriod"));
        // no year before 2024: the period alone
        build(atPeriod("2", "2024Q1"), null);
        // When the comparison period lies outside the model, only the fixed period is fetched and
        // no error is raised.
        assertEquals(set("2024Q1"), fetched("BudgetPeriod"));
    }

    @Test
    void budgetExecutionRateFetchesActualAndBudget() {
        assertSame(DimGroupBgRateExecutor.class, build(indicator(601L, "suitobject", "5"), null).getClass());
        // The rate fetches both the Actual and Budget data types.
        assertEquals(set("Actual", "Budget"), fetched("DataType"));
    }

    @Test
    void formulaNamesOtherIndicators() {
        IDimGroupExecutor executor = build(indicator(603L, "suitobject", null), null);
        assertSame(DimGroupFormulaExecutor.class, executor.getClass());
        // formulaDimGroups receives the ids of the indicators the formula names, 601 and 602.
        assertEquals(new HashSet<>(Arrays.asList(601L, 602L)), formulaDimGroups);
        // A formula naming an indicator number that does not exist throws, and the message carries
        // that number.
        KDBizException e = assertThrows(KDBizException.class, () -> build(indicator(603L, "formula", "IND01 - IND09"), null));
        assertEquals("公式中的分析指标【IND09】不存在。", e.getMessage());
    }
}
