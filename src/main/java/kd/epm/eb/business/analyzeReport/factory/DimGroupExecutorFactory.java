/*
 * Builds the executor for one analysis indicator record. Number-type indicators fill a member
 * array indexed by dataset dimension position, note which dimensions are parameters or functions,
 * and resolve the source period, applying a parameter's offset when the period is a parameter.
 * They then pick an executor subclass from the applicable-object type. Every other type has its
 * formula parsed into a formula executor. Callers pass shared maps and sets that accumulate,
 * across calls, the dimension members to load per dataset and the indicator ids that formulas
 * reference.
 */
package kd.epm.eb.business.analyzeReport.factory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.analyzeReport.execute.DimGroupBgRateExecutor;
import kd.epm.eb.business.analyzeReport.execute.DimGroupExecutor;
import kd.epm.eb.business.analyzeReport.execute.DimGroupFormulaExecutor;
import kd.epm.eb.business.analyzeReport.execute.DimGroupPeriodDivExecutor;
import kd.epm.eb.business.analyzeReport.execute.DimGroupPeriodExecutor;
import kd.epm.eb.business.analyzeReport.execute.IDimGroupExecutor;
import kd.epm.eb.business.analyzeReport.service.AnalyseReportUtil;
import kd.epm.eb.common.analysereport.constants.ApplicableObjectEnum;
import kd.epm.eb.common.analysereport.constants.DataFormatTypeEnum;
import kd.epm.eb.common.analysereport.constants.DimGroupTypeEnum;
import kd.epm.eb.common.analysereport.constants.VariableTypeEnum;
import kd.epm.eb.common.analysereport.pojo.VarParams;
import kd.epm.eb.common.analysereport.pojo.formula.DimGroupDataFormat;
import kd.epm.eb.common.analysereport.pojo.formula.FormulaCheckResult;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;

/**
 * 分析指标的执行器 工厂类
 */
public class DimGroupExecutorFactory {

    /**
     * Any group type that does not resolve to NUMBER takes the formula branch. Both dimMemberNums
     * and formulaDimGroups are mutated in place, so results from several indicators build up in
     * the caller's collections.
     */
    public static IDimGroupExecutor parserAndSelParam(DynamicObject obj, IModelCacheHelper modelCacheHelper, Map<Long, Map<String, Set<String>>> dimMemberNums, VarParams varParams, Set<Long> formulaDimGroups){
        // 分析指标分类:数值指标、计算指标
        String groupType = obj.getString("dimgrouptype");
        DimGroupTypeEnum dimGroupType = DimGroupTypeEnum.getDimGroupEnumByIndex(groupType);

        if (DimGroupTypeEnum.NUMBER == dimGroupType) {
            // 增长计算的适用对象
            String suitType = obj.getString("suitobject");
            String dataFormat = obj.getString("dataformat");
            Long datasetId = obj.getLong("dataset.id");
            int digit = obj.getInt("digit");
            String unit = obj.getString("unit");
            String dataType = obj.getString("metricdatatype");
            if (StringUtils.isEmpty(dataType)) {
                // 未设置时取度量的数据类型
                dataType = obj.getString("metric.datatype");
            }

            List<Dimension> dimensionList = modelCacheHelper.getDimensionList(datasetId);

            // Positions start at 1, not 0. With three dimensions, memberNums has length 4, the
            // dimensions fill slots 1 to 3, and slot 0 stays null.
            Map<String, Integer> dimIndex = new HashMap<>(dimensionList.size());
            for (int index = 0; index < dimensionList.size(); index++) {
                dimIndex.put(dimensionList.get(index).getNumber(), index + 1);
            }
            String[] memberNums = new String[dimIndex.size() + 1];

            Map<String, Integer> functionDimIndex = new HashMap<>(16);
            Map<String, Integer> paramDimIndex = new HashMap<>(16);
            // Members are collected per dataset. The first indicator on a dataset creates the map,
            // and later indicators on the same dataset add to it.
            Map<String, Set<String>> dimMembers = dimMemberNums.computeIfAbsent(datasetId, key -> new HashMap<>(16));

            // 选择内容默认放维度的值，参数和函数放维度的索引
            selectDimGroupParam(memberNums, dimIndex, obj, functionDimIndex, paramDimIndex, dimMembers, modelCacheHelper);
            // 解析期间, 若期间有参数,针对参数进行处理,期间需要指定是来源期间和偏移期间及运算类型
            PeriodInfo periodInfo = parserPeriod(varParams.getPageDimMembers(), memberNums, dimIndex, paramDimIndex, varParams.getModelId());
            // 处理增长,增长需要指定对比期间,所以一定需要放在期间定义之后
            DimGroupExecutor executor = parserDimGroup(periodInfo, suitType, modelCacheHelper, dimMembers, dimIndex);
            executor.setFunctionDimIndex(functionDimIndex);
            executor.setParamDimIndex(paramDimIndex);
            // When the period is a parameter, the period slot still holds the parameter id string
            // here, not the resolved period number.
            executor.setMembersKey(new MembersKey(memberNums));
            executor.setDatasetId(datasetId);
            executor.setSuitObject(suitType);
            DimGroupDataFormat dimGroupDataFormat = new DimGroupDataFormat(DataFormatTypeEnum.getDataFormatTypeEnumByIndex(dataFormat), digit);
            // The unit is read only for currency metrics. Integer.parseInt throws
            // NumberFormatException if the stored unit is empty or not numeric.
            if (MetricDataTypeEnum.CURRENCY.getIndex().equals(dataType)) {
                dimGroupDataFormat.setUnit(Integer.parseInt(unit));
            }
            executor.setMetricDataType(MetricDataTypeEnum.getByIndex(dataType));
            executor.setDimGroupDataFormat(dimGroupDataFormat);
            return executor;
        } else {
            String formulaString = obj.getString("formula");
            long modelId = obj.getLong("model.id");
            long bizModelId = obj.getLong("bizmodel.id");
            String dataFormat = obj.getString("dataformat");
            int digit = obj.getInt("digit");
            // 公式，以单位为准
            String unit = obj.getString("unit_formula");
            String name = obj.getString("name");

            DimGroupFormulaExecutor executor = new DimGroupFormulaExecutor();
            // Unlike the number branch, the unit is parsed unconditionally here. A blank
            // unit_formula fails with NumberFormatException before the formula is parsed.
            DimGroupDataFormat dimGroupDataFormat = new DimGroupDataFormat(Integer.parseInt(unit), DataFormatTypeEnum.getDataFormatTypeEnumByIndex(dataFormat), digit);
            executor.setDimGroupDataFormat(dimGroupDataFormat);
            executor.setFormulaName(name);

            // Besides the formula tree, the parse result lists the indicator ids the formula
            // refers to. They are stored on the executor and also added to the caller's set.
            FormulaCheckResult formulaCheckResult = AnalyseReportUtil.getInstance().parseToFormulaNode(formulaString, modelId, bizModelId, false);
            executor.setFormulaNode(formulaCheckResult.getFormulaNode());
            List<Long> relateDimGroups = formulaCheckResult.getRelateDimGroups();
            executor.setRefDimGroupIds(relateDimGroups);
            formulaDimGroups.addAll(relateDimGroups);
            return executor;
        }
    }


    /**
     * 解析数值指标的维度成员选择（成员、参数、函数）
     * @param obj 分析指标实体
     * @param memberNums 按维度位置存储选择的成员编码
     * @param dimIndex 数据集中维度及其位置信息
     * @param functionDimIndex 为函数模式的维度和位置
     * @param paramDimIndex 参数模式的维度和位置
     */
    private static void selectDimGroupParam(String[] memberNums, Map<String, Integer> dimIndex, DynamicObject obj, Map<String, Integer> functionDimIndex, Map<String, Integer> paramDimIndex, Map<String, Set<String>> dimMembers, IModelCacheHelper modelCacheHelper){
        String accountNum = obj.getString("account.number");
        String metricNum = obj.getString("metric.number");

        // Precondition: the dataset must contain the Account and Metric dimensions. Otherwise
        // dimIndex.get returns null and unboxing it throws NullPointerException.
        memberNums[dimIndex.get(SysDimensionEnum.Account.getNumber())] = accountNum;
        memberNums[dimIndex.get(SysDimensionEnum.Metric.getNumber())] = metricNum;

        dimMembers.computeIfAbsent(SysDimensionEnum.Account.getNumber(), key -> new HashSet<>(16)).add(accountNum);
        dimMembers.computeIfAbsent(SysDimensionEnum.Metric.getNumber(), key -> new HashSet<>(16)).add(metricNum);


        // Each row sets one dimension. Rows for dimensions outside the dataset are skipped, and a
        // later row for the same dimension overwrites an earlier one. Type "1" is a fixed member,
        // "2" a parameter and "3" a function.
        obj.getDynamicObjectCollection("memberentry").forEach(row -> {
            String dimNum = row.getString("dimension.number");
            String membType = row.getString("dimmembertype");
            Integer index = dimIndex.get(dimNum);
            if (index == null) {
                return;
            }
            if ("1".equals(membType)) {
                String membNum = row.getString("member.number");
                // The slot is assigned even when the member number is null, but only non-null
                // numbers are added to the load set.
                memberNums[index] = membNum;
                if (membNum!= null) {
                    dimMembers.computeIfAbsent(dimNum, key -> new HashSet<>(16)).add(membNum);
                }
            } else if ("2".equals(membType)) {
                String idStr = row.getString("member.id");
                if (SysDimensionEnum.BudgetPeriod.getNumber().equals(dimNum)) {
                    // Only the budget period slot receives the parameter id, because parserPeriod
                    // reads it back from this slot. Other parameter dimensions record only their
                    // index.
                    memberNums[index] = idStr;
                }
                paramDimIndex.put(dimNum, index);
            } else if ("3".equals(membType)) {
                // 该维度放函数参数
                functionDimIndex.put(dimNum, index);
            }
        });
    }

    /**
     * 期间定义解析
     */
    private static PeriodInfo parserPeriod(Map<String, String> pageMemberNums, String[] memberNums, Map<String, Integer> dimIndex, Map<String, Integer> paramDimIndex, Long modelId) {
        // A non-null index here means the period was chosen as a parameter in selectDimGroupParam.
        Integer periodIndex = paramDimIndex.get(SysDimensionEnum.BudgetPeriod.getNumber());
        String srcPeriod;
        int periodOffset = 0;
        // 若参数维度中没有期间维度, 说明引用的期间成员
        if (periodIndex == null) {
            periodIndex = dimIndex.get(SysDimensionEnum.BudgetPeriod.getNumber());
            // The period comes from a fixed member row. If no such row exists, srcPeriod is null.
            // The dataset must have a budget period dimension, or unboxing the null index fails.
            srcPeriod = memberNums[periodIndex];
        } else {
            // 期间为参数时，以页面维度的期间作为来源期间
            srcPeriod = pageMemberNums.get(SysDimensionEnum.BudgetPeriod.getNumber());
            // 期间维度位置存放的是参数id,根据id获取参数信息进行处理
            String paramIdStr = memberNums[periodIndex];
            DynamicObject paramObj;
            // With an empty parameter id, the offset stays 0 and the page period is used as is.
            if (StringUtils.isNotEmpty(paramIdStr)) {
                paramObj = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(paramIdStr), VariableTypeEnum.Parameter.getMetadata(), "offset,name");
                if (paramObj == null) {
                    throw new KDBizException(ResManager.loadResFormat("获取期间偏移量失败：%1", "DimGroupExecutorFactory_1", "epm-eb-business", paramIdStr));
                } else {
                    periodOffset = paramObj.getInt("offset");
                    String offsetPeriod = TemplateVarCommonUtil.getOff(srcPeriod, periodOffset, modelId);
                    // Both a null result and the literal "error" (in any case) from the offset
                    // lookup mean the shifted period falls outside the model's budget periods.
                    if (offsetPeriod == null || offsetPeriod.equalsIgnoreCase("error")){
                        throw new KDBizException(ResManager.loadResFormat("期间变量【%1】选择的期间值【%2】偏移【%3】后的期间值不在当前体系的预算期间内，请调整。", "DimGroupExecutorFactory_2", "epm-eb-business", paramObj.getString("name"), srcPeriod, periodOffset));
                    }
                    // The returned PeriodInfo carries the period already shifted by the offset,
                    // together with the offset itself.
                    srcPeriod = offsetPeriod;
                }
            }

        }

        return new PeriodInfo(srcPeriod, periodOffset);
    }

    /**
     * Chooses the executor from the applicable object and registers the periods the executor will
     * read. It runs after parserPeriod because the comparison period is derived from the resolved
     * source period.
     */
    private static DimGroupExecutor parserDimGroup(PeriodInfo periodInfo, String suitType, IModelCacheHelper modelCacheHelper, Map<String, Set<String>> dimMemberNums, Map<String, Integer> dimIndex){
        Integer periodIndex = dimIndex.get(SysDimensionEnum.BudgetPeriod.getNumber());

        String srcPeriod = periodInfo.sourcePeriod;
        int periodOffset = periodInfo.offset;

        DimGroupExecutor executor = null;
        String refPeriod = null;
        // 增长的场景,处理对比维度
        ApplicableObjectEnum applyEnum = ApplicableObjectEnum.getEnumByIndex(suitType);
        // Year-on-year types compute the comparison period with the ring flag false. The second
        // constructor argument is true only for the growth variant, and the third marks ring
        // versus year-on-year.
        if (ApplicableObjectEnum.YoyGrowth == applyEnum || ApplicableObjectEnum.YearOnYear == applyEnum) {
            refPeriod = AnalyseReportUtil.getInstance().calcPeriod(srcPeriod, modelCacheHelper, false);
            executor = new DimGroupPeriodDivExecutor(periodIndex, ApplicableObjectEnum.YoyGrowth == applyEnum, false, periodOffset);
        } else if (ApplicableObjectEnum.RingGrowth == applyEnum || ApplicableObjectEnum.Ring == applyEnum) {
            // Same as the year-on-year case, but calcPeriod and the executor both get the ring
            // flag true.
            refPeriod = AnalyseReportUtil.getInstance().calcPeriod(srcPeriod, modelCacheHelper, true);
            executor = new DimGroupPeriodDivExecutor(periodIndex, ApplicableObjectEnum.RingGrowth == applyEnum, true, periodOffset);
        } else if (ApplicableObjectEnum.BudgetExeGrowth == applyEnum) {
            // 预算执行率,增加实际与预算的对比
            Set<String> dataTypeNums = dimMemberNums.computeIfAbsent(SysDimensionEnum.DataType.getNumber(), key -> new HashSet<>(16));
            // The budget execution rate compares actual data with budget data, so both data type
            // members are added to the load set. The dataset must contain the DataType dimension
            // for the index lookup to unbox.
            dataTypeNums.add("Actual");
            dataTypeNums.add("Budget");
            executor = new DimGroupBgRateExecutor(dimIndex.get(SysDimensionEnum.DataType.getNumber()));
        }
        if (refPeriod != null) {
            // The comparison period is registered only for growth types, where it was computed.
            dimMemberNums.computeIfAbsent(SysDimensionEnum.BudgetPeriod.getNumber(), key -> new HashSet<>(16)).add(refPeriod);
        }
        // The source period is always registered, even when it is null, because the HashSet
        // accepts a null element.
        dimMemberNums.computeIfAbsent(SysDimensionEnum.BudgetPeriod.getNumber(), key -> new HashSet<>(16)).add(srcPeriod);
        // Only reached when the applicable object matched none of the cases above, including an
        // unknown or empty suit type.
        if (executor == null) {
            // 有些场景仅在前方维度选择期间, 分析指标定义期间偏移量,以及在分析维度中选择期间维度
            // 这种情况应该只取前方维度的期间
            if (periodOffset != 0) {
                // A non-zero offset reaches this point only when the period is a parameter with a
                // loaded offset, for example an offset of -1 from the parameter record.
                executor = new DimGroupPeriodExecutor(periodIndex, periodOffset);
            } else {
                executor = new DimGroupExecutor();
            }
        }

        return executor;
    }

    /**
     * Holds the two results of parserPeriod: the source period after any offset has been applied,
     * and the offset that was read from the parameter.
     */
    private static class PeriodInfo {
        private String sourcePeriod;
        private int offset;

        public PeriodInfo(String sourcePeriod, int offset) {
            this.sourcePeriod = sourcePeriod;
            this.offset = offset;
        }
    }

}
