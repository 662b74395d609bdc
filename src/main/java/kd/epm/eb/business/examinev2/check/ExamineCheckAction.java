/*
 * Runs budget cross-check (examine) rules over the data of one model and dataset, once for each
 * configured check range, and collects the outcome into an ExamineCheckReport. For every examine
 * and range it flags which examine items touch the range, derives a per-dimension iteration scope,
 * adds formula-referenced members to form the cube members, and queries OLAP data into an
 * in-memory cube's DataReader. It then evaluates the examine expression at each iterated
 * coordinate. Results of one examine across ranges are merged, sorted and trimmed by a shared row
 * cut handler, and a cube larger than the limit aborts the whole report as OverRange. The setters
 * must all be called before doExamineCheck, and currentStats is replaced for each examine and
 * range pair and also written by calcItrScope.
 */
package kd.epm.eb.business.examinev2.check;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.bizrule.RuleFindService;
import kd.epm.eb.business.examinev2.domain.ExamineBo;
import kd.epm.eb.business.examinev2.domain.ExamineDataQuery;
import kd.epm.eb.business.expr.Coordy;
import kd.epm.eb.business.expr.Cube;
import kd.epm.eb.business.expr.CubeIterator;
import kd.epm.eb.business.expr.DataReader;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.calc.FunCalcFactory;
import kd.epm.eb.business.expr.expr.AbsoluteCompareExpr;
import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.expr.ConditionExpr;
import kd.epm.eb.business.expr.expr.MemberExpr;
import kd.epm.eb.business.expr.expr.MemberGroupExpr;
import kd.epm.eb.business.expr.expr.NumberExpr;
import kd.epm.eb.business.expr.expr.RelativeCompareExpr;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.ExamineBehaviorEnum;
import kd.epm.eb.common.enums.ExamineCheckTypeEnum;
import kd.epm.eb.common.enums.TriggerEventEnum;
import kd.epm.eb.common.examine.bo.ExamineItem;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultForExamine;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultItem;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultRow;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.examine.enums.ExamineRowCheckResultEnum;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.log.Stats;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.FixMember;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.OlapCommService;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;
import kd.epm.eb.olap.service.request.QueryRequest;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 勾稽执行器
 *
 */
public class ExamineCheckAction {

    private static final Log log = LogFactory.getLog(ExamineCheckAction.class);

    /**
     * 内存立方体大小上限
     */
    private static final Long MAX_VALUE_RANGE = Long.getLong("epm_examine_max_range", 1000000);
    /**
     * Read from JVM system properties with defaults 10000 and 50, and handed to the single
     * ExamineReportRowCutHandler built in doExamineCheck.
     */
    private static final Integer REPORT_MAX_ROW = Integer.getInteger("epm_examine_report_max_row", 10000);
    private static final Integer SAMPLING_ROW_SIZE = Integer.getInteger("epm_examine_report_sampling_row", 50);

    /**
     * 模型id
     */
    private Long modelId;
    /**
     * Filled by setModelId through ModelCacheContext.getOrCreate and used for every dimension and
     * member lookup, so setModelId must run before doExamineCheck.
     */
    private IModelCacheHelper modelCache;
    /**
     * 数据集id
     */
    private Long datasetId;

    /**
     * Dimension numbers of the main dataset, filled only once both modelId and datasetId are set;
     * genOlapQueryInfo uses it to keep only main-dataset dims in the main query.
     */
    private Set<String> mainDatasetDims;
    /**
     * 模板id
     */
    private Long templateId;
    /**
     * Only copied onto the report; no check logic reads it.
     */
    private Long reportProcessId;
    /**
     * 触发时机
     */
    private TriggerEventEnum targetEvent;
    /**
     * 操作人id
     */
    private Long executorId;
    /**
     * 验证范围
     */
    private List<CheckRange> checkRangeList;
    /**
     * 勾稽视图
     */
    private List<ExamineBo> examineBoList;

    /**
     * Passed unchanged to every Evaluator built in doExamineCheck.
     */
    private Map<Long, String> templateIdToNumMap;

    /**
     * mainStats gathers one linear stat item per examine for the whole run. currentStats is
     * recreated for each examine and range pair and is also appended to inside calcItrScope, so it
     * must be assigned before that call.
     */
    private Stats mainStats = new Stats("doExamineCheck");
    private Stats currentStats;

    /**
     * 执行勾稽
     *
     * @return 勾稽结果
     */
    public ExamineCheckReport doExamineCheck() {
        ExamineCheckReport examineCheckReport = new ExamineCheckReport();
        examineCheckReport.setModelId(modelId);
        examineCheckReport.setDatasetId(datasetId);
        examineCheckReport.setTargetEvent(targetEvent);
        examineCheckReport.setExecutorId(executorId);
        examineCheckReport.setTemplateId(templateId);
        examineCheckReport.setReportProcessId(reportProcessId);
        examineCheckReport.setCheckRangeList(checkRangeList);
        // checkRangeList must be non-null here, because size() is called before any examine runs.
        mainStats.appendMessage("templateId:" + templateId + "reportProcessId:" + reportProcessId + "checkRangeSize:" + checkRangeList.size());
        for (CheckRange checkRange : checkRangeList) {
            mainStats.appendMessage(checkRange.toLogString());
        }
        // Starts as NoExamine; within this method only the OverRange branch sets it again, and
        // per-examine results are attached through addExamineCheckResultForExamine.
        examineCheckReport.setExamineCheckResultEnum(ExamineCheckResultEnum.NoExamine);
        // One handler is shared by all examines and applied to each examine's merged result after
        // sorting.
        ExamineReportRowCutHandler rowCutHandler = new ExamineReportRowCutHandler(REPORT_MAX_ROW, SAMPLING_ROW_SIZE);

        for (ExamineBo examineBo : examineBoList) {
            mainStats.createLinearStatItem("do examine:" + examineBo.getExamineDto().getNumber());
            // Stays null until a range produces a result; ranges whose scope is null add nothing,
            // and an examine whose ranges are all skipped is left out of the report.
            ExamineCheckResultForExamine examineCheckResultForExamine = null;
            //对所有checkRange，都进行判断，合并
            for (CheckRange checkRange : checkRangeList) {
                currentStats = new Stats("examine:" + examineBo.getExamineDto().getNumber() + ",checkRange:" + checkRange.getSeq());
                //1.绑定勾稽项与表样行
                currentStats.createLinearStatItem("bindRelateItem");
                // Must run before calcItrScope, which filters on isRelate; the flags are
                // overwritten for each range, so they always describe the current range, and
                // addMBGItem later reads the same flags.
                bindRelateItem(checkRange, examineBo);
                //2.计算迭代范围
                Map<String, Set<String>> iterateScope = calcItrScope(checkRange, examineBo);
                if (iterateScope == null) {
                    //无关联的勾稽项或范围无交集
                    currentStats.appendMessage("no bind cell");
                    log.info(currentStats.toString("budget-examine-check:"));
                    continue;
                }
                Stats.StatItem createCube = currentStats.createLinearStatItem("createCube");
                // calcCubeMembers, genOlapQueryInfo and createFixMembers all run before
                // createCube, which removes fixed dims from both cubeMembers and iterateScope; the
                // queries built here therefore still cover the fixed dims.
                Map<String, Set<String>> cubeMembers = calcCubeMembers(iterateScope, examineBo);
                //3.生成主数据集查询信息和流量item查询信息
                List<ExamineDataQuery> examineDataQueryList = genOlapQueryInfo(iterateScope, examineBo);
                //内存立方体的全集只有一个成员的维度转换为固定成员
                List<FixMember> fixMemberList = createFixMembers(cubeMembers, examineBo);

                //4.根据立方体边界创建内存立方体和数据读取器
                Cube cube = createCube(cubeMembers, iterateScope, fixMemberList);
                createCube.append(cube.toString());
                // calcSize is called again for the log message; a negative size is treated like an
                // oversized one.
                long cubeSize = cube.calcSize();
                currentStats.appendMessage("cubeSize:" + cube.calcSize() + ",itrSize:" + cube.itrSize());
                // On overflow everything gathered so far is discarded, including results of
                // earlier examines, and the method returns at once without checking the remaining
                // examines.
                if (cubeSize < 0 || cubeSize > MAX_VALUE_RANGE) {
                    currentStats.appendMessage("(" + examineBo.getExamineDto().getNumber() + ")cubeSize is over range.");
                    log.error(currentStats.toString("budget-examine-check:"));
                    examineCheckReport.setExamineCheckResultEnum(ExamineCheckResultEnum.OverRange);
                    examineCheckReport.getExamineCheckResultForExamineList().clear();
                    examineCheckReport.getExamineNumberList().clear();
                    log.info(mainStats.toString("budget-examine-check:"));
                    return examineCheckReport;
                }
                Stats.StatItem queryData = currentStats.createLinearStatItem("queryData");
                DataReader dataReader = createDataReader(cube, examineDataQueryList);
                queryData.append("cellSize:" + dataReader.size());
                //5.执行勾稽验证
                currentStats.createLinearStatItem("doCheck");
                // Calls the private overload that evaluates the expression over the cube built for
                // this range.
                ExamineCheckResultForExamine examineResult = doExamineCheck(examineBo, dataReader, cube);
                if (examineCheckResultForExamine == null) {
                    examineCheckResultForExamine = examineResult;
                } else {
                    //6.合并不同checkRange的结果
                    currentStats.createLinearStatItem("combineBefore");
                    // combine may mutate and return the first argument, so the running result is
                    // reassigned from its return value.
                    examineCheckResultForExamine = combine(examineBo, examineCheckResultForExamine, examineResult);
                }
                log.info(currentStats.toString("budget-examine-check:"));
            }
            if (examineCheckResultForExamine != null) {
                // Items are ordered by the main row's check-result index, highest first;
                // Stream.sorted is stable, so rows with equal index keep their evaluation order
                // before the row cut.
                List<ExamineCheckResultItem> sortedItem = examineCheckResultForExamine.getExamineCheckResultItemList().stream()
                        .sorted((a, b) -> {
                            int aIndex = a.getMainRow().getCheckResult().getIndex();
                            int bIndex = b.getMainRow().getCheckResult().getIndex();
                            return -Integer.compare(aIndex, bIndex);
                        }).collect(Collectors.toList());
                examineCheckResultForExamine.setExamineCheckResultItemList(sortedItem);
                //行数裁剪，只保留优先级高的行数
                rowCutHandler.handler(examineCheckResultForExamine);
                examineCheckReport.addExamineCheckResultForExamine(examineCheckResultForExamine);
            }
        }

        log.info(mainStats.toString("budget-examine-check:"));
        return examineCheckReport;
    }

    /**
     * 合并同一个勾稽项不同checkRange的结果
     */
    private ExamineCheckResultForExamine combine(ExamineBo examineBo, ExamineCheckResultForExamine examineCheckResult1, ExamineCheckResultForExamine examineCheckResult2) {
        // sameMembers holds each result's fixed dims (dim to member), while getDiffDimensions
        // lists the dims it iterated; combine relies on this pairing.
        Map<String, String> sameMembers1 = examineCheckResult1.getSameMembers();
        Map<String, String> sameMembers2 = examineCheckResult2.getSameMembers();
        // The dims iterated in one result but not in the other, either way round.
        Sets.SetView<String> difference = Sets.symmetricDifference(Sets.newHashSet(examineCheckResult1.getDiffDimensions()), Sets.newHashSet(examineCheckResult2.getDiffDimensions()));
        List<ExamineCheckResultItem> examineCheckResultItemList1 = examineCheckResult1.getExamineCheckResultItemList();
        List<ExamineCheckResultItem> examineCheckResultItemList2 = examineCheckResult2.getExamineCheckResultItemList();
        // An empty side contributes no rows, so the other result is returned whole, with its own
        // diff dims and result enum.
        if (examineCheckResultItemList1.isEmpty()) {
            return examineCheckResult2;
        }
        if (examineCheckResultItemList2.isEmpty()) {
            return examineCheckResult1;
        }
        // When the two results iterated different dims, the positions in their itrMemberList no
        // longer match, so both are re-laid over one shared dim list before their rows are joined.
        if (!difference.isEmpty()) {
            List<String> diffDimNumbers = new ArrayList<>(16);
            // diffDimNumbers keeps every used dim that is not fixed in both results, in the
            // iteration order of getUsedDimNumbers. Example: used {A,B,C}, result1 fixes A and B,
            // result2 fixes A: the list is [B,C].
            for (String dimNumber : examineBo.getUsedDimNumbers()) {
                if (sameMembers1.containsKey(dimNumber) && sameMembers2.containsKey(dimNumber)) {
                    continue;
                }
                diffDimNumbers.add(dimNumber);
            }
            //对所有使用到的维度添加上
            examineCheckResult1.setDiffDimensions(diffDimNumbers);
            // Both rebuilds read sameMembers1 and sameMembers2 for fixed values, so they must run
            // before the loop below strips the diff dims from sameMembers1.
            rebuildExamineCheckResultItemList(sameMembers1, examineCheckResultItemList1, diffDimNumbers);
            // Continuing the example, result1 rows take B from sameMembers1 and C from their own
            // list, while result2 rows take B and C from their own lists in order.
            rebuildExamineCheckResultItemList(sameMembers2, examineCheckResultItemList2, diffDimNumbers);
            examineCheckResultItemList1.addAll(examineCheckResultItemList2);
            //移除sameMember里的
            for (String diffDimNumber : diffDimNumbers) {
                // Dims that are now iterated leave the merged sameMembers, so only dims fixed in
                // both results stay fixed; entries only in sameMembers2 are not copied over.
                sameMembers1.remove(diffDimNumber);
            }
        } else {
            // Both sides iterated the same dims, so their rows can be concatenated as they are.
            examineCheckResultItemList1.addAll(examineCheckResultItemList2);
        }

        // The second result's enum is taken whenever ExamineCheckResultEnum.worse returns true for
        // the pair in this argument order.
        if (ExamineCheckResultEnum.worse(examineCheckResult1.getExamineCheckResultEnum(),
                examineCheckResult2.getExamineCheckResultEnum())) {
            examineCheckResult1.setExamineCheckResultEnum(examineCheckResult2.getExamineCheckResultEnum());
        }
        return examineCheckResult1;
    }

    /**
     * Replaces each item's member list with one entry per diffDimNumbers element: the fixed member
     * from sameMembers when that dim is fixed, otherwise the next unused entry of the item's
     * current list, taken left to right.
     */
    private void rebuildExamineCheckResultItemList(Map<String, String> sameMembers, List<ExamineCheckResultItem> examineCheckResultItemList, List<String> diffDimNumbers) {
        //重新构建examineCheckResultItemList中的itrMemberList，保持和diffDimensions一致
        for (ExamineCheckResultItem examineCheckResultItem : examineCheckResultItemList) {
            List<String> itrMemberList = examineCheckResultItem.getItrMemberList();
            List<String> newItrMemberList = Lists.newArrayListWithExpectedSize(diffDimNumbers.size());
            int index = 0;
            for (String diffDimNumber : diffDimNumbers) {
                if (sameMembers.containsKey(diffDimNumber)) {
                    newItrMemberList.add(sameMembers.get(diffDimNumber));
                } else {
                    newItrMemberList.add(itrMemberList.get(index++));
                }
            }
            examineCheckResultItem.setItrMemberList(newItrMemberList);
        }
    }

    /**
     * 内存立方体的全集只有一个成员的维度转换为固定成员
     */
    private List<FixMember> createFixMembers(Map<String, Set<String>> cubeMembers, ExamineBo examineBo) {
        // A dim with exactly one cube member becomes fixed. Example: {Period:{Q1}, Account:{A1}}
        // with main dimension Account fixes only Period, because the main dimension must stay a
        // cube dimension.
        List<FixMember> fixMemberList = Lists.newArrayListWithExpectedSize(10);
        cubeMembers.forEach((k, v) -> {
            //主维度数据必须有集合
            if (v.size() == 1 && !k.equals(examineBo.getExamineDto().getMainDimension())) {
                fixMemberList.add(new FixMember(k, v.iterator().next()));
            }
        });
        return fixMemberList;
    }

    /**
     * 绑定表样关系
     */
    private void bindRelateItem(CheckRange checkRange, ExamineBo examineBo) {
        // Uses the dimension list of the main dataset and resets the relate flag of every item for
        // the given range.
        Map<String, Set<String>> scopes = examineBo.getExamineDto().getScopes();
        List<ExamineItem> examineItemList = examineBo.getExamineItemList();
        List<Dimension> dimensionList = modelCache.getDimensionList(datasetId);
        for (ExamineItem examineItem : examineItemList) {
            examineItem.setRelate(hasItemRelate(checkRange, dimensionList, scopes, examineItem));
        }
    }

    /**
     * 判断勾稽项与验证范围是否有关联
     *
     * @param checkRange    钩稽的范围
     * @param dimensionList 涉及到的维度
     * @param scopes        图上的范围
     * @param examineItem   指标
     * @return 是否有关联
     */
    private boolean hasItemRelate(CheckRange checkRange, List<Dimension> dimensionList, Map<String, Set<String>> scopes, ExamineItem examineItem) {
        //如果使用的数据集不一样
        if (!datasetId.equals(examineItem.getDatasetId())) {
            // Items from another dataset are never treated as related to a range.
            return false;
        }
        Map<String, Set<String>> checkRangeMap = checkRange.getCheckRange();
        Map<String, String> itemMembers = examineItem.getMembers();
        for (Dimension dimension : dimensionList) {
            Set<String> checkMemNums = checkRangeMap.get(dimension.getNumber());
            // A dim that the check range leaves out does not restrict.
            if (checkMemNums == null) {
                continue;
            }

            // A member bound on the item must lie in the range (Entity range {E1,E2} with item
            // Entity=E3 gives false). Without a bound member, the examine's own scope for the dim
            // must overlap the range, and a dim with no scope puts no limit.
            String memNum = itemMembers.get(dimension.getNumber());
            if (StringUtils.isNotEmpty(memNum)) {
                if (!checkMemNums.contains(memNum)) {
                    return false;
                }
            } else {
                Set<String> scopeMemNums = scopes.get(dimension.getNumber());
                //不是所有维度都填写成员的,有部分默认到报表的
                if (scopeMemNums == null) {
                    continue;
                }
                Sets.SetView<String> intersection = Sets.intersection(checkMemNums, scopeMemNums);
                //图上的成员和指标上的成员没有交集
                if (intersection.isEmpty()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 计算迭代范围，无关联勾稽项或范围无交集时返回null
     *
     * @param checkRange
     * @param examineBo
     * @return key：维度编码 value：成员编码
     */
    private Map<String, Set<String>> calcItrScope(CheckRange checkRange, ExamineBo examineBo) {
        List<ExamineItem> examineItemList = examineBo.getExamineItemList();
        // Only related items decide whether the range is checked at all, but the loop at the next
        // block computes the selected dims over every item, related or not.
        List<ExamineItem> relateExamineItem = examineItemList.stream().filter(ExamineItem::isRelate).collect(Collectors.toList());
        if (relateExamineItem.isEmpty()) {
            return null;
        }
        currentStats.appendMessage("relateItem:" + relateExamineItem.stream().map(ExamineItem::getMemberKey).collect(Collectors.toList()));
        Long busModelId = modelCache.getBusModelByDataSet(datasetId);
        List<Dimension> dimensionList = modelCache.getDimensionListByBusModel(busModelId);
        Set<String> usedDimNumbers = examineBo.getUsedDimNumbers();
        // Keeps only the business-model dims that the examine uses; currentDimensionMap indexes
        // them by number for none-member lookups.
        dimensionList = dimensionList.stream().filter(dimension -> usedDimNumbers.contains(dimension.getNumber())).collect(Collectors.toList());
        Map<String, Dimension> currentDimensionMap = dimensionList.stream().collect(Collectors.toMap(BaseCache::getNumber, v -> v));
        Map<String, Set<String>> iterateScope = Maps.newHashMapWithExpectedSize(dimensionList.size());
        //维度在验证范围上的范围
        Map<String, Set<String>> checkRangeMap = checkRange.getCheckRange();
        //维度在图上的范围
        Map<String, Set<String>> examineScope = examineBo.getExamineDto().getScopes();

        //使用的维度在项上的范围的交集
        Set<String> allSelectDims = null;
        Set<String> itemSelectDim = null;
        // An item's selected dims are the dims it binds members for, plus any used dims missing
        // from its dataset; allSelectDims is the intersection over items. Example: X binds
        // {Account,Period}, Y binds {Account}, both in full datasets, giving {Account}.
        for (ExamineItem examineItem : examineItemList) {
            Long itemDatasetId = examineItem.getDatasetId();
            Map<String, Dimension> dimensionMap = modelCache.getDimensionMap(itemDatasetId);
            HashSet<String> _usedDimNumbers = new HashSet<>(usedDimNumbers);
            //被使用维度中不在该数据集里的维度
            _usedDimNumbers.removeAll(dimensionMap.keySet());
            if (_usedDimNumbers.isEmpty()) {
                itemSelectDim = examineItem.getMembers().keySet();
            } else {
                _usedDimNumbers.addAll(examineItem.getMembers().keySet());
                itemSelectDim = _usedDimNumbers;
            }
            if (allSelectDims == null) {
                allSelectDims = new HashSet<>(itemSelectDim);
            } else {
                allSelectDims.retainAll(itemSelectDim);
            }
        }
        if (allSelectDims == null) {
            allSelectDims = new HashSet<>(0);
        }
        // Each commonly selected dim is pinned to the single member bound on the first related
        // item, or to the dim's none member when that item binds nothing for it.
        for (String selectDim : allSelectDims) {
            //在流量行上等式两侧都绑定了该维度，则其必须为同一个值
            String memNumber = relateExamineItem.get(0).getMembers().get(selectDim);
            if (memNumber != null) {
                iterateScope.put(selectDim, Sets.newHashSet(memNumber));
            } else {
                iterateScope.put(selectDim, Sets.newHashSet(currentDimensionMap.get(selectDim).getNoneNumber()));
            }
        }

        //仅部分勾稽项选了成员的维度，使用勾稽范围
        Set<String> useScopeDims = Sets.newHashSetWithExpectedSize(16);
        // Dims bound by only some related items (Period in the example above) are iterated over
        // the examine's scope instead of a single member.
        for (ExamineItem examineItem : relateExamineItem) {
            Map<String, String> members = examineItem.getMembers();
            for (String dimNum : members.keySet()) {
                if (!allSelectDims.contains(dimNum)) {
                    useScopeDims.add(dimNum);
                }
            }
        }
        if (!useScopeDims.isEmpty()) {
            currentStats.appendMessage("useScopeDim:" + useScopeDims);
        }

        for (String useScopeDim : useScopeDims) {
            Set<String> scopeMembers = examineScope.get(useScopeDim);
            // An empty scope is a configuration error; it is logged and the dim falls back to
            // every member the model cache returns for it.
            if (CollectionUtils.isEmpty(scopeMembers)) {
                log.error("budget-examine-check:", "勾稽关系（" + examineBo.getExamineDto().getNumber() + "）设置错误，等式右侧维度（" + useScopeDim + "）选了成员，左侧必须选择范围");
                scopeMembers = modelCache.getMembers(useScopeDim).stream().map(member -> member.getNumber()).collect(Collectors.toSet());
                iterateScope.put(useScopeDim, scopeMembers);
            } else {
                iterateScope.put(useScopeDim, scopeMembers);
            }
        }
        //和“checkRange” + “examineBo”求交集
        for (Dimension dimension : dimensionList) {
            String dimNumber = dimension.getNumber();
            if (iterateScope.containsKey(dimNumber)) {
                continue;
            }
            Set<String> reportRange = checkRangeMap.get(dimNumber);
            Set<String> examineScopeRange = examineScope.get(dimNumber);
            //使用了该维度的范围，则使用指定的范围
            if (useScopeDims.contains(dimNumber)) {
                if (CollectionUtils.isEmpty(examineScopeRange)) {
                    log.error("budget-examine-check:", "勾稽关系（" + examineBo.getExamineDto().getNumber() + "）设置错误，等式右侧维度（" + dimNumber + "）选了成员，左侧必须选择范围");
                    examineScopeRange = modelCache.getMembers(dimNumber).stream().map(member -> member.getNumber()).collect(Collectors.toSet());
                }
                iterateScope.put(dimNumber, examineScopeRange);
                continue;
            }

            if (CollectionUtils.isEmpty(examineScopeRange)) {
                if (reportRange == null) {
                    // Neither the range nor the examine restricts this dim, so only its none
                    // member is iterated.
                    iterateScope.put(dimNumber, Sets.newHashSet(dimension.getNoneNumber()));
                } else {
                    iterateScope.put(dimNumber, reportRange);
                }
                continue;
            }
            if (CollectionUtils.isEmpty(reportRange)) {
                iterateScope.put(dimNumber, examineScopeRange);
                continue;
            }
            // Sets.intersection returns a live view over both sets. Example: range {E1,E2} and
            // scope {E2,E3} give {E2}; an empty result means nothing to check, so the whole scope
            // is null.
            Sets.SetView<String> intersection = Sets.intersection(reportRange, examineScopeRange);
            //图上的范围与表样上的范围求交集
            if (intersection.isEmpty()) {
                return null;
            }
            iterateScope.put(dimNumber, intersection);
        }

        return iterateScope;
    }

    /**
     * 在iterateScope基础上，添加上公式的引用维度
     */
    private Map<String, Set<String>> calcCubeMembers(Map<String, Set<String>> iterateScope, ExamineBo examineBo) {
        // Each set is copied before it is extended, so adding expression-referenced members leaves
        // iterateScope unchanged.
        Map<String, Set<String>> cubeMembers = Maps.newHashMapWithExpectedSize(16);
        iterateScope.forEach((dimNum, v) -> cubeMembers.put(dimNum, new HashSet<>(v)));
        Map<Long, Map<String, Set<String>>> exprRefMembers = examineBo.getExprRefMembers();
        // Members referenced by any expression are unioned per dim; dims that appear only in
        // expressions are added, so the cube can hold more members than are iterated.
        for (Map.Entry<Long, Map<String, Set<String>>> entry : exprRefMembers.entrySet()) {
            for (Map.Entry<String, Set<String>> valueEntry : entry.getValue().entrySet()) {
                cubeMembers.computeIfAbsent(valueEntry.getKey(), v -> new HashSet<>(16))
                        .addAll(valueEntry.getValue());
            }
        }
        return cubeMembers;
    }

    /**
     * 生成需要查询的数据集
     */
    private List<ExamineDataQuery> genOlapQueryInfo(Map<String, Set<String>> iterateScope, ExamineBo examineBo) {
        // The first entry is always the main-dataset query; its scope is the iteration scope
        // limited to main-dataset dims, with each set copied.
        List<ExamineDataQuery> examineDataQueryList = Lists.newLinkedList();
        ExamineDataQuery mainDataSetQuery = new ExamineDataQuery(datasetId);
        iterateScope.forEach((k, v) -> {
            if (mainDatasetDims.contains(k)) {
                mainDataSetQuery.addScope(k, new HashSet<>(v));
            }
        });
        examineDataQueryList.add(mainDataSetQuery);
        for (ExamineItem examineItem : examineBo.getExamineItemList()) {
            Long itemDatasetId = examineItem.getDatasetId();
            Map<String, String> members = examineItem.getMembers();
            // Items on the main dataset add their bound members to that same query instead of
            // creating a new one.
            if (datasetId.equals(itemDatasetId)) {
                for (Map.Entry<String, String> entry : members.entrySet()) {
                    if (mainDatasetDims.contains(entry.getKey())) {
                        mainDataSetQuery.addMember(entry.getKey(), entry.getValue());
                    }
                }
            } else {
                // Items on another dataset get their own query over that dataset's dims: the bound
                // member where there is one, otherwise the iteration scope of that dim.
                ExamineDataQuery itemExamineDataQuery = new ExamineDataQuery(itemDatasetId);
                List<Dimension> dimensionList = modelCache.getDimensionList(itemDatasetId);
                for (Dimension dimension : dimensionList) {
                    String memNumber = members.get(dimension.getNumber());
                    if (memNumber != null) {
                        itemExamineDataQuery.addMember(dimension.getNumber(), memNumber);
                    } else {
                        Set<String> itrMemNumber = iterateScope.get(dimension.getNumber());
                        itemExamineDataQuery.addScope(dimension.getNumber(), itrMemNumber);
                    }
                }
                examineDataQueryList.add(itemExamineDataQuery);
            }
        }

        return examineDataQueryList;
    }

    /**
     * 创建内存立方体
     */
    private Cube createCube(Map<String, Set<String>> cubeMembers, Map<String, Set<String>> iterateScope, List<FixMember> fixMemberList) {
        //去掉固定维
        for (FixMember fixMember : fixMemberList) {
            // Mutates the caller's maps: fixed dims are kept out of both the cube dimensions and
            // the iterator and are only attached as the fixed member list.
            cubeMembers.remove(fixMember.getDimNumber());
            iterateScope.remove(fixMember.getDimNumber());
        }
        Cube cube = new Cube();

        List<kd.epm.eb.business.expr.Dimension> cubeDimensionList = Lists.newArrayListWithExpectedSize(16);
        CubeIterator cubeIterator = new CubeIterator();
        cube.setDimensionList(cubeDimensionList);
        cube.setFixMemberList(fixMemberList);
        cube.setIterator(cubeIterator);

        List<Dimension> dimensionList = modelCache.getDimensionListByBusModel(modelCache.getBusModelByDataSet(datasetId));
        // Dims are added in business-model order and numbered from 1; dims absent from cubeMembers
        // are skipped.
        int seq = 1;//编号
        //按业务模型的维度顺序构建立方体维度
        for (Dimension dimension : dimensionList) {
            String dimNumber = dimension.getNumber();
            Set<String> memNumbers = cubeMembers.get(dimNumber);
            Set<String> itrMemNumbers = iterateScope.get(dimNumber);
            if (memNumbers == null) {
                continue;
            }
            List<kd.epm.eb.business.expr.Member> itrMemberList = Lists.newArrayListWithExpectedSize(itrMemNumbers.size());
            kd.epm.eb.business.expr.Dimension cubeDimension = new kd.epm.eb.business.expr.Dimension(dimNumber, seq++, memNumbers.size());
            // Members are added in sorted number order, and only those that are also in the
            // iteration scope are registered with the iterator.
            memNumbers.stream().sorted().forEach(memNumber -> {
                kd.epm.eb.business.expr.Member member = cubeDimension.addMember(memNumber);
                if (member != null && itrMemNumbers.contains(memNumber)) {
                    itrMemberList.add(member);
                }
            });
            // Lets createDataReader map a cell with a blank member number onto this dim's none
            // member.
            cubeDimension.setNoneNumber(dimension.getNoneNumber());
            cubeDimensionList.add(cubeDimension);
            // The iterator gets its dims in the same order as the cube dimension list.
            cubeIterator.addDimension(dimNumber, itrMemberList);
        }
        return cube;
    }

    /**
     * 创建数据读取器
     */
    private DataReader createDataReader(Cube cube, List<ExamineDataQuery> examineDataQueryList) {
        List<kd.epm.eb.business.expr.Dimension> dimensionList = cube.getDimensionList();
        List<FixMember> fixMemberList = cube.getFixMemberList();
        Map<String, String> fixMemberMap = fixMemberList.stream().collect(Collectors.toMap(FixMember::getDimNumber, FixMember::getMemberNumber));
        // All queries feed one DataReader keyed by coordinates over the cube's dimension list.
        Coordy coordy = new Coordy(dimensionList);
        DataReader dataReader = new DataReader(coordy);
        for (ExamineDataQuery examineDataQuery : examineDataQueryList) {
            Map<String, Set<String>> queryScopes = examineDataQuery.getQueryScopes();
            //存在非明细规则时按规则查询
            List<RuleDto> notLeafRule = RuleFindService.getInstance().findNotLeafRuleByScope(modelId,
                    examineDataQuery.getDatasetId(), queryScopes);
            QueryRequest request = new QueryRequest(modelId, examineDataQuery.getDatasetId(), queryScopes);
            List<BGCell> bgCells;
            if (notLeafRule.isEmpty()) {
                bgCells = OlapCommService.getInstance().queryList(request);
            } else {
                AlgoCalcRequest algoCalcRequest = AlgoCalcRequest.of(request);
                algoCalcRequest.setRules(notLeafRule);
                algoCalcRequest.getOptions().setNeedFilterRule(true);
                bgCells = OlapCommService.getInstance().queryByRule(algoCalcRequest);
            }
            if (bgCells.isEmpty()) {
                continue;
            }
            for (BGCell bgCell : bgCells) {
                // Each cell becomes a member array in cube dimension order, so DataReader
                // coordinates line up with the iterator's; blank member numbers fall back to the
                // dim's none member.
                kd.epm.eb.business.expr.Member[] members = new kd.epm.eb.business.expr.Member[dimensionList.size()];
                for (int i = 0; i < dimensionList.size(); i++) {
                    kd.epm.eb.business.expr.Dimension dimension = dimensionList.get(i);
                    String memNumber = bgCell.getMemberMap().get(dimension.getNumber());
                    if (StringUtils.isEmpty(memNumber)) {
                        memNumber = dimension.getNoneNumber();
                    }
                    members[i] = dimension.getMember(memNumber);
                }
                dataReader.addData(members, bgCell.getValue());
            }
        }
        return dataReader;
    }

    /**
     * 执行表达式验证
     *
     * @param examineBo  转换后的表达式
     */
    private ExamineCheckResultForExamine doExamineCheck(ExamineBo examineBo, DataReader dataReader, Cube cube) {
        // beginExpr stays unwrapped and is used for the detail rows, while execExpr is the one
        // evaluated for pass or fail.
        IExpress beginExpr = examineBo.getExpr();
        IExpress execExpr = beginExpr;
        //按容差类型包装比较表达式
        ExamineCheckTypeEnum examineCheckTypeEnum = examineBo.getExamineDto().getExamineCheckTypeEnum();
        // Absolute and relative tolerance types wrap the expression together with the tolerance as
        // a number operand; any other type evaluates the expression as it is.
        if (examineCheckTypeEnum == ExamineCheckTypeEnum.ABSOLUTE_VALUE) {
            IExpress[] params = new IExpress[2];
            params[0] = beginExpr;
            params[1] = new NumberExpr(examineBo.getExamineDto().getTolerance());
            execExpr = new AbsoluteCompareExpr(params);
        } else if (examineCheckTypeEnum == ExamineCheckTypeEnum.RELATIVE_VALUE) {
            IExpress[] params = new IExpress[2];
            params[0] = beginExpr;
            params[1] = new NumberExpr(examineBo.getExamineDto().getTolerance());
            execExpr = new RelativeCompareExpr(params);
        }

        Evaluator evaluator = new Evaluator();
        evaluator.setDataReader(dataReader);
        evaluator.setFunCalcMap(FunCalcFactory.getDefaultFunTable());
        evaluator.setCube(cube);
        evaluator.setMainDim(examineBo.getExamineDto().getMainDimension());
        evaluator.setTemplateIdToNumMap(templateIdToNumMap);
        evaluator.setModelCache(modelCache);
        CubeIterator cubeIterator = cube.getIterator();
        // Called once per invocation, before any coordinate is evaluated.
        execExpr.clearCache();
        boolean pass = true;
        ExamineCheckResultForExamine examineCheckResultForExamine = new ExamineCheckResultForExamine();
        examineCheckResultForExamine.setExamineNumber(examineBo.getExamineDto().getNumber());
        examineCheckResultForExamine.setExamineId(examineBo.getExamineDto().getId());
        examineCheckResultForExamine.setExamineDto(examineBo.getExamineDto());
        List<FixMember> fixMemberList = cube.getFixMemberList();
        // The fixed members become sameMembers and the iterator's dims become diffDimensions;
        // combine later uses these two to align results from different ranges.
        Map<String, String> sameMembers = fixMemberList.stream().collect(Collectors.toMap(FixMember::getDimNumber, FixMember::getMemberNumber));
        examineCheckResultForExamine.setSameMembers(sameMembers);
        examineCheckResultForExamine.setDiffDimensions(cubeIterator.getDimNumbers());
        examineCheckResultForExamine.setMemberKeyUsedDimMap(examineBo.getMemberKeyUsedDimMap());
        // With no data the loop is skipped, but the evaluator is still placed on the first
        // coordinate so the fallback check below can run.
        if (!dataReader.isEmpty()) {
            while (cubeIterator.hasNext()) {
                //验证勾稽的表达式结果
                kd.epm.eb.business.expr.Member[] currentMembers = cubeIterator.next();
                evaluator.setCurrentMembers(currentMembers);
                // The median cache is cleared and allNull is reset before each coordinate; a
                // coordinate that still reports allNull after evaluation is skipped, adding no row
                // and leaving pass unchanged.
                evaluator.getMedianCache().clear();
                evaluator.setAllNull(true);
                boolean result = (boolean) execExpr.calc(evaluator);
                if (evaluator.isAllNull()) {
                    continue;
                }
                // A single failing coordinate makes the whole examine fail for this range.
                pass = pass && result;
                ExamineCheckResultItem examineCheckResultItem = genExamineResultItem(examineBo, beginExpr, evaluator, result);
                examineCheckResultForExamine.addExamineCheckResultItem(examineCheckResultItem);
            }
        } else {
            if (cubeIterator.hasNext()) {
                evaluator.setCurrentMembers(cubeIterator.next());
            }
        }

        // If no row was produced and a coordinate exists, the expression is evaluated once more
        // with nulls ignored at the evaluator's current coordinate (the last one iterated, or the
        // first when there was no data); only a failure adds a row. With no coordinate at all,
        // pass stays true.
        if (examineCheckResultForExamine.getExamineCheckResultItemList().isEmpty() && evaluator.getCurrentMembers() != null) {
            evaluator.setIgnoreNull(true);
            pass = (boolean) execExpr.calc(evaluator);
            if (!pass) {
                ExamineCheckResultItem examineCheckResultItem = genExamineResultItem(examineBo, beginExpr, evaluator, false);
                examineCheckResultForExamine.addExamineCheckResultItem(examineCheckResultItem);
            }
        }

        // The examine's behavior setting decides which not-passed enum a failure maps to: HINT and
        // POSTIL have their own values, and every other behavior gives NoPass.
        if (pass) {
            examineCheckResultForExamine.setExamineCheckResultEnum(ExamineCheckResultEnum.Pass);
        } else if (examineBo.getExamineDto().getExamineBehaviorEnum() == ExamineBehaviorEnum.HINT) {
            examineCheckResultForExamine.setExamineCheckResultEnum(ExamineCheckResultEnum.NoPassIgnore);
        } else if (examineBo.getExamineDto().getExamineBehaviorEnum() == ExamineBehaviorEnum.POSTIL) {
            examineCheckResultForExamine.setExamineCheckResultEnum(ExamineCheckResultEnum.NoPassCanAnnotation);
        } else {
            examineCheckResultForExamine.setExamineCheckResultEnum(ExamineCheckResultEnum.NoPass);
        }
        return examineCheckResultForExamine;
    }

    private ExamineCheckResultItem genExamineResultItem(ExamineBo examineBo, IExpress beginExpr, Evaluator evaluator, boolean result) {
        // itrMemberList holds the member numbers of the evaluator's current coordinate in array
        // order; combine and rebuildExamineCheckResultItemList rely on this order.
        ExamineCheckResultItem examineCheckResultItem = new ExamineCheckResultItem();
        ExamineCheckResultRow mainRow = new ExamineCheckResultRow();
        mainRow.setName(examineBo.getExamineDto().getName() + "(" + examineBo.getExamineDto().getNumber() + ")");
        mainRow.setCheckResult(result ? ExamineRowCheckResultEnum.Pass : ExamineRowCheckResultEnum.NoPass);
        examineCheckResultItem.setMainRow(mainRow);
        kd.epm.eb.business.expr.Member[] currentMembers = evaluator.getCurrentMembers();
        List<String> itrMemberList = Arrays.stream(currentMembers).map(kd.epm.eb.business.expr.Member::getNumber).collect(Collectors.toList());
        examineCheckResultItem.setItrMemberList(itrMemberList);
        //按表达式类型生成明细行
        if (beginExpr instanceof ConditionExpr) {
            analyzeConditionExpr(examineBo, (ConditionExpr) beginExpr, evaluator, examineCheckResultItem);
        } else if (beginExpr instanceof BinaryExpr) {
            analyzeBinaryExpr(examineBo, (BinaryExpr) beginExpr, evaluator, examineCheckResultItem);
        }
        return examineCheckResultItem;
    }

    /**
     * 解析条件表达式的详情。只解析实际计算的那一步
     */
    private void analyzeConditionExpr(ExamineBo examineBo, ConditionExpr conditionExpr, Evaluator evaluator, ExamineCheckResultItem resultItem) {
        // The condition is evaluated again at the current coordinate, and only the branch it
        // selects is detailed. Left and right values are shown only when the condition itself is
        // binary.
        Object calc = conditionExpr.getCondition().calc(evaluator);
        ExamineCheckResultRow childRow1 = new ExamineCheckResultRow();
        childRow1.setName(ResManager.loadResFormat("条件：%1", "ExamineCheckAction_01", "epm-eb-business", conditionExpr.getShowString(evaluator)));
        childRow1.setCheckResult(((boolean) calc) ? ExamineRowCheckResultEnum.True : ExamineRowCheckResultEnum.False);
        if (conditionExpr.getCondition() instanceof BinaryExpr) {
            BinaryExpr condition = (BinaryExpr) conditionExpr.getCondition();
            if (condition.getLeft() != null) {
                childRow1.setLeftValue(handValue(condition.getLeft().calc(evaluator)));
            }
            if (condition.getRight() != null) {
                childRow1.setRightValue(handValue(condition.getRight().calc(evaluator)));
            }
        }
        addMBGItem(examineBo, conditionExpr.getCondition(), evaluator, childRow1, true);
        resultItem.addChildRow(childRow1);

        // Only the first element of the selected branch is detailed, and it is cast to BinaryExpr.
        if ((boolean) calc) {
            List<IExpress> lefts = conditionExpr.getLefts();
            if (CollectionUtils.isNotEmpty(lefts)) {
                BinaryExpr _binaryExpr = (BinaryExpr) conditionExpr.getLefts().get(0);
                analyzeBinaryExpr(examineBo, _binaryExpr, evaluator, resultItem);
            }
        } else {
            List<IExpress> rights = conditionExpr.getRights();
            if (CollectionUtils.isNotEmpty(rights)) {
                BinaryExpr _binaryExpr = (BinaryExpr) conditionExpr.getRights().get(0);
                analyzeBinaryExpr(examineBo, _binaryExpr, evaluator, resultItem);
            }
        }
    }

    /**
     * Adds three rows (left side, operator, right side). Member rows under the left side fill the
     * left value column and those under the right side fill the right value column.
     */
    private void analyzeBinaryExpr(ExamineBo examineBo, BinaryExpr _binaryExpr, Evaluator evaluator, ExamineCheckResultItem resultItem) {
        Object leftCalc = _binaryExpr.getLeft().calc(evaluator);
        ExamineCheckResultRow leftRow = new ExamineCheckResultRow();
        leftRow.setName(ResManager.loadResFormat("左式：%1", "ExamineCheckAction_02", "epm-eb-business", _binaryExpr.getLeft().getShowString(evaluator)));
        leftRow.setLeftValue(handValue(leftCalc));
        resultItem.addChildRow(leftRow);
        addMBGItem(examineBo, _binaryExpr.getLeft(), evaluator, leftRow, true);
        String oper = _binaryExpr.getOperType().getOper();
        ExamineCheckResultRow midRow = new ExamineCheckResultRow();
        midRow.setName(ResManager.loadResFormat("符号：%1", "ExamineCheckAction_03", "epm-eb-business", oper));
        resultItem.addChildRow(midRow);
        Object rightCalc = _binaryExpr.getRight().calc(evaluator);
        ExamineCheckResultRow rightRow = new ExamineCheckResultRow();
        rightRow.setName(ResManager.loadResFormat("右式：%1", "ExamineCheckAction_04", "epm-eb-business", _binaryExpr.getRight().getShowString(evaluator)));
        rightRow.setRightValue(handValue(rightCalc));
        resultItem.addChildRow(rightRow);
        addMBGItem(examineBo, _binaryExpr.getRight(), evaluator, rightRow, false);
        resultItem.getMainRow().setLeftValue(leftRow.getLeftValue());
        resultItem.getMainRow().setRightValue(rightRow.getRightValue());
        // The difference is left minus right, with a null side left out. Example: 120 and 100 give
        // 20, null and 30 give -30, 50 and null give 50, and two nulls give the string null.
        String difference = "null";
        if (leftCalc != null || rightCalc != null) {
            if (leftCalc == null) {
                difference = handValue(Convert.toBigDecimal(rightCalc).multiply(FunCalcFactory.negOneDecimal));
            } else if (rightCalc == null) {
                difference = handValue(Convert.toBigDecimal(leftCalc));
            } else {
                difference = handValue(Convert.toBigDecimal(leftCalc).subtract(Convert.toBigDecimal(rightCalc)));
            }
        }
        resultItem.getMainRow().setDifference(difference);
    }

    /**
     * BigDecimals are printed without trailing zeros or exponent (100.00 and 1E+2 both give 100);
     * other values use toString, and null gives the string null.
     */
    private String handValue(Object calc) {
        if (calc == null) {
            return "null";
        }
        if (calc instanceof BigDecimal) {
            return ((BigDecimal) calc).stripTrailingZeros().toPlainString();
        }
        return calc.toString();
    }

    /**
     * 组装具体值
     */
    private void addMBGItem(ExamineBo examineBo, IExpress express, Evaluator evaluator, ExamineCheckResultRow parentRow, boolean isLeft) {
        // Walks the expression tree: binary nodes recurse into both sides, condition nodes into
        // the condition and the first element of each branch, and only member or member-group
        // leaves add a row, so numbers and other nodes add nothing.
        if (express instanceof BinaryExpr) {
            addMBGItem(examineBo, ((BinaryExpr) express).getLeft(), evaluator, parentRow, isLeft);
            addMBGItem(examineBo, ((BinaryExpr) express).getRight(), evaluator, parentRow, isLeft);
        } else if (express instanceof ConditionExpr) {
            addMBGItem(examineBo, ((ConditionExpr) express).getCondition(), evaluator, parentRow, isLeft);
            List<IExpress> lefts = ((ConditionExpr) express).getLefts();
            if (CollectionUtils.isNotEmpty(lefts)) {
                addMBGItem(examineBo, lefts.get(0), evaluator, parentRow, isLeft);
            }
            List<IExpress> rights = ((ConditionExpr) express).getRights();
            if (CollectionUtils.isNotEmpty(rights)) {
                addMBGItem(examineBo, rights.get(0), evaluator, parentRow, isLeft);
            }
        } else if (express instanceof MemberGroupExpr || express instanceof MemberExpr) {
            ExamineCheckResultRow childRow = new ExamineCheckResultRow();
            childRow.setName(express.getShowString(evaluator));
            if (isLeft) {
                childRow.setLeftValue(handValue(express.calc(evaluator)));
            } else {
                childRow.setRightValue(handValue(express.calc(evaluator)));
            }
            if (express instanceof MemberGroupExpr) {
                MemberGroupExpr _express = (MemberGroupExpr) express;
                String memberKey = _express.getMemberKey();
                childRow.setMemberKey(memberKey);
                // The relate flag comes from the item with the same member key, so it reflects the
                // check range last bound by bindRelateItem.
                childRow.setIntersection(examineBo.getExamineItemMap().get(memberKey).isRelate());
                // Collectors.toMap throws if two members of the group share a dim number.
                Map<String, String> diffMembers = _express.getMembers().stream().collect(Collectors.toMap(MemberExpr::getDimNumber, MemberExpr::getNumber));
                childRow.setDiffMembers(diffMembers);
            } else {
                MemberExpr _express = (MemberExpr) express;
                String memberKey = _express.getMemberKey();
                childRow.setMemberKey(memberKey);
                childRow.setIntersection(examineBo.getExamineItemMap().get(memberKey).isRelate());
                Map<String, String> diffMembers = new HashMap<>(4);
                diffMembers.put(_express.getDimNumber(), _express.getNumber());
                childRow.setDiffMembers(diffMembers);
            }
            parentRow.addChild(childRow);
        }

    }

    /**
     * Loads the model cache and refreshes the main-dataset dims; since setDatasetId does the same
     * refresh, the two setters can be called in either order.
     */
    public void setModelId(Long modelId) {
        this.modelId = modelId;
        //初始化缓存
        this.modelCache = ModelCacheContext.getOrCreate(modelId);
        setMainDatasetDims();
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
        setMainDatasetDims();
    }

    private void setMainDatasetDims() {
        if (modelCache != null && datasetId != null) {
            // Keeps the key set of the cache's dimension map for the main dataset, which
            // genOlapQueryInfo uses to filter the main query.
            mainDatasetDims = modelCache.getDimensionMap(datasetId).keySet();
        }
    }

    public void setTargetEvent(TriggerEventEnum targetEvent) {
        this.targetEvent = targetEvent;
    }

    public TriggerEventEnum getTargetEvent() {
        return targetEvent;
    }

    public void setCheckRangeList(List<CheckRange> checkRangeList) {
        this.checkRangeList = checkRangeList;
    }

    public void setExamineBoList(List<ExamineBo> examineBoList) {
        this.examineBoList = examineBoList;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public void setReportProcessId(Long reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    public void setExecutorId(Long executorId) {
        this.executorId = executorId;
    }

    public Long getExecutorId() {
        return executorId;
    }

    public void setTemplateIdToNumMap(Map<Long, String> templateIdToNumMap) {
        this.templateIdToNumMap = templateIdToNumMap;
    }
}
