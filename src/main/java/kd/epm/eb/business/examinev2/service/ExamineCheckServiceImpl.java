/*
 * Runs budget review checks on report processes and saves the resulting check reports, through one
 * shared instance. Both entry points first validate the request and fill in defaults, then look up
 * the examines bound to each report's template in the per-model ExamineCache. A template with no
 * bound examines clears any stored report and annotation data for its report processes. A report
 * process with an annotation keeps its stored report instead of being rescanned. Every other range
 * is run through a new ExamineCheckAction and the new reports are saved through
 * ExamineCheckReportServiceImpl.
 */
package kd.epm.eb.business.examinev2.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.examinev2.cache.ExamineCache;
import kd.epm.eb.business.examinev2.cache.ExamineCacheContext;
import kd.epm.eb.business.examinev2.check.ExamineCheckAction;
import kd.epm.eb.business.examinev2.domain.ExamineBo;
import kd.epm.eb.common.enums.TriggerEventEnum;
import kd.epm.eb.common.examine.domain.ExamineDto;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.request.MultiExamineCheckRequest;
import kd.epm.eb.common.examine.request.ReportCheckRange;
import kd.epm.eb.common.examine.request.SingleExamineCheckRequest;
import kd.epm.eb.common.log.Stats;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.collections4.CollectionUtils;

public class ExamineCheckServiceImpl implements ExamineCheckService {

    public static final Log log = LogFactory.getLog(ExamineCheckServiceImpl.class);
    /**
     * The only instance handed out by getInstance; the private constructor keeps callers from
     * creating others.
     */
    private static final ExamineCheckService INSTANCE = new ExamineCheckServiceImpl();
    /**
     * Prefix passed with every log line so these check logs can be grouped together.
     */
    public static final String logTag = "budget-examine-check:";

    private ExamineCheckServiceImpl() {

    }

    public static ExamineCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 单个报表扫描，并保存结果
     */
    @Override
    public ExamineCheckReport singleCheck(SingleExamineCheckRequest request) {
        log.info(logTag, request.toString());
        // 参数校验
        checkRequestAndSetDefaultValue(request);
        // Validation has already thrown or filled in the executor and trigger event, so the Stats
        // timing below covers only the lookup and the check itself.
        Stats stats = new Stats("singleCheck");
        stats.appendMessage("reportProcessId is" + request.getReportCheckRange().getReportProcessId());
        Stats.StatItem queryBindExamine = stats.createLinearStatItem("queryBindExamine");

        //扫描范围绑定的普通审核
        ExamineCache examineCache = ExamineCacheContext.getOrCreate(request.getModelId());
        // Examines come from the per-model cache keyed by template id; an empty set means nothing
        // is configured to check this report.
        Set<ExamineDto> examineDtos = examineCache.getExamineByTempId(request.getReportCheckRange().getTemplateId());
        // With no bound examines, stale results from an earlier check would otherwise stay behind,
        // so both the stored report and the annotation data for this report process are removed.
        if (examineDtos.isEmpty()) {
            queryBindExamine.append("this template no bind examine,don't need check");
            //delete old
            ExamineCheckReportServiceImpl.getInstance().deleteCheckReport(Lists.newArrayList(request.getReportCheckRange().getReportProcessId()));
            //delete old
            ExamineCheckReportServiceImpl.getInstance().delAnnotationInfos(Lists.newArrayList(request.getReportCheckRange().getReportProcessId()));
            log.info(stats.toString(logTag));
            // Null tells the caller that no check ran; it is not an empty report.
            return null;
        }
        queryBindExamine.append(examineDtos.stream().map(ExamineDto::getNumber).collect(Collectors.toList()));

        // 是否存在批注：有批注则不扫描
        if (ExamineCheckReportServiceImpl.getInstance().getAnnotationInfo(request.getModelId(),request.getReportCheckRange().getReportProcessId()) != null) {
            stats.appendMessage("this report has annotation,don't need check.");
            // An annotated report is not rescanned; its stored report is returned as is. If no
            // report is stored, the leftover report and annotation rows are cleared and null is
            // returned.
            ExamineCheckReport examineCheckReport = ExamineCheckReportServiceImpl.getInstance().queryCheckReportByReportProcess(request.getReportCheckRange().getReportProcessId());
            if(examineCheckReport==null){
                ExamineCheckReportServiceImpl.getInstance().deleteCheckReport(Lists.newArrayList(request.getReportCheckRange().getReportProcessId()));
                //delete old
                ExamineCheckReportServiceImpl.getInstance().delAnnotationInfos(Lists.newArrayList(request.getReportCheckRange().getReportProcessId()));
            }
            log.info(stats.toString(logTag));
            return examineCheckReport;
        }

        // Each bound examine is wrapped in a new ExamineBo for this single run; nothing is shared
        // with other calls.
        List<ExamineBo> examineBos = examineDtos.stream().map(ExamineBo::new).collect(Collectors.toList());
        ExamineCheckAction examineCheckAction = new ExamineCheckAction();
        examineCheckAction.setModelId(request.getModelId());
        examineCheckAction.setTargetEvent(request.getTriggerEvent());
        examineCheckAction.setExecutorId(request.getExecutorId());
        examineCheckAction.setDatasetId(request.getReportCheckRange().getDatasetId());
        examineCheckAction.setCheckRangeList(request.getReportCheckRange().getCheckRangeList());
        examineCheckAction.setTemplateId(request.getReportCheckRange().getTemplateId());
        examineCheckAction.setReportProcessId(request.getReportCheckRange().getReportProcessId());
        examineCheckAction.setExamineBoList(examineBos);
        // Maps template id to template number for the whole model, so the check can name templates
        // in its results.
        Map<Long, String> templateInfoMap = ExamineServiceImpl.getInstance().getTemplateInfoMap(request.getModelId());
        examineCheckAction.setTemplateIdToNumMap(templateInfoMap);
        stats.createLinearStatItem("doExamine");
        // The action reads only the values set above, so every setter must run before this call.
        ExamineCheckReport examineCheckReport = examineCheckAction.doExamineCheck();
        stats.createLinearStatItem("saveReport");
        // The new report is saved before it is returned, so the caller always gets a persisted
        // result.
        ExamineCheckReportServiceImpl.getInstance().saveCheckReport(examineCheckReport);
        log.info(stats.toString(logTag));
        return examineCheckReport;
    }

    /**
     * 一次规则扫描多个模板，多个报告，并保存结果
     */
    @Override
    public List<ExamineCheckReport> multiCheck(MultiExamineCheckRequest request) {
        log.info(logTag, request.toString());
        // 参数校验
        checkRequestAndSetDefaultValue(request);
        Stats stats = new Stats("multiCheck");
        List<ReportCheckRange> reportCheckRangeList = request.getReportCheckRangeList();
        // Collected as a set, so duplicate report process ids in the request are queried only
        // once.
        Set<Long> reportProcessId = reportCheckRangeList.stream().map(ReportCheckRange::getReportProcessId).collect(Collectors.toSet());
        stats.appendMessage("reportProcessId is" + reportProcessId);

        //查报表是否有审核结果和批注记录，如果都有就不扫描了
        List<ExamineCheckReport> examineCheckReports = ExamineCheckReportServiceImpl.getInstance().queryCheckReportByReportProcessList(reportProcessId);

        // Collectors.toMap throws IllegalStateException if the stored reports contain two entries
        // for the same report process id.
        Map<Long, ExamineCheckReport> dbReportHasMap = examineCheckReports.stream().collect(Collectors.toMap(ExamineCheckReport::getReportProcessId,v->v));

        // 是否存在批注：有批注则不扫描
        Map<Long, Long> annotationMap = ExamineCheckReportServiceImpl.getInstance().getAnnotationInfos(request.getModelId(), reportProcessId);
        stats.createLinearStatItem("queryExamine");
        // Ranges are grouped by template so each template's examines are looked up and converted
        // once, however many reports share it.
        Map<Long, List<ReportCheckRange>> tempReportPrecess = reportCheckRangeList.stream().collect(Collectors.groupingBy(ReportCheckRange::getTemplateId));
        Long modelId = request.getModelId();
        ExamineCache examineCache = ExamineCacheContext.getOrCreate(modelId);
        Map<Long, String> templateInfoMap = ExamineServiceImpl.getInstance().getTemplateInfoMap(request.getModelId());
        // Shared across all templates and keyed by examine number, so the same examine bound to
        // two templates is converted once. For example, if templates A and B both bind examine
        // "X", both get the same ExamineBo instance.
        Map<String,ExamineBo> examineBoMap = Maps.newLinkedHashMap();
        List<ExamineCheckReport> examineCheckReportList = new ArrayList<>(16);
        // Holds only reports computed in this call; stored reports reused for annotated ranges go
        // into the returned list but are not saved again.
        List<ExamineCheckReport> needSavez = new ArrayList<>(16);
        for (Map.Entry<Long, List<ReportCheckRange>> entry : tempReportPrecess.entrySet()) {
            Long tempId = entry.getKey();
            Stats.StatItem doExamine = stats.createLinearStatItem("doExamine,temp:" + tempId);
            //扫描范围绑定的普通审核
            Set<ExamineDto> examineDtos = examineCache.getExamineByTempId(tempId);
            // Unlike singleCheck, a null set is treated like an empty one here.
            if (CollectionUtils.isEmpty(examineDtos)) {
                doExamine.append("this template no bind examine,don't need check");
                //delete old
                List<Long> needDelReportProcessIds = entry.getValue().stream().map(ReportCheckRange::getReportProcessId).collect(Collectors.toList());
                // After this removal the set is read only for log text.
                reportProcessId.removeAll(needDelReportProcessIds);
                ExamineCheckReportServiceImpl.getInstance().deleteCheckReport(needDelReportProcessIds);
                //delete old
                ExamineCheckReportServiceImpl.getInstance().delAnnotationInfos(needDelReportProcessIds);
                continue;
            }

            //转换
            List<ExamineBo> examineBos = Lists.newArrayListWithExpectedSize(examineDtos.size());
            for (ExamineDto examineDto : examineDtos) {
                examineBos.add(examineBoMap.computeIfAbsent(examineDto.getNumber(),v-> new ExamineBo(examineDto)));
            }
            List<ReportCheckRange> reportCheckRanges = entry.getValue();
            doExamine.append("reportProcessSize:"+ reportCheckRanges.size());
            for (ReportCheckRange reportCheckRange : reportCheckRanges) {
                // 是否存在批注：有批注则不扫描
                if (annotationMap.containsKey(reportCheckRange.getReportProcessId()) && dbReportHasMap.containsKey(reportCheckRange.getReportProcessId())) {
                    // A range is skipped only when it has both an annotation and a stored report;
                    // an annotation with no stored report falls through to a fresh check, unlike
                    // singleCheck, which never rescans an annotated report.
                    reportProcessId.remove(reportCheckRange.getReportProcessId());
                    doExamine.append("this report has annotation,don't need check:"+ reportProcessId);
                    examineCheckReportList.add(dbReportHasMap.get(reportCheckRange.getReportProcessId()));
                    continue;
                }
                ExamineCheckAction examineCheckAction = new ExamineCheckAction();
                examineCheckAction.setModelId(request.getModelId());
                examineCheckAction.setTargetEvent(request.getTriggerEvent());
                examineCheckAction.setExecutorId(request.getExecutorId());
                examineCheckAction.setDatasetId(reportCheckRange.getDatasetId());
                examineCheckAction.setCheckRangeList(reportCheckRange.getCheckRangeList());
                examineCheckAction.setTemplateId(reportCheckRange.getTemplateId());
                examineCheckAction.setReportProcessId(reportCheckRange.getReportProcessId());
                examineCheckAction.setExamineBoList(examineBos);
                examineCheckAction.setTemplateIdToNumMap(templateInfoMap);
                // Each range gets its own action, but ranges of one template share the same
                // examineBos list instance.
                ExamineCheckReport examineCheckReport = examineCheckAction.doExamineCheck();
                examineCheckReportList.add(examineCheckReport);
                needSavez.add(examineCheckReport);
            }
        }
        stats.createLinearStatItem("saveReport,size:"+needSavez.size());
        // One save call covers every new report; if every range was skipped or unbound, an empty
        // list is passed.
        ExamineCheckReportServiceImpl.getInstance().saveCheckReport(needSavez);
        log.info(stats.toString(logTag));
        return examineCheckReportList;
    }

    /**
     * Throws KDBizException when the model id is empty. It fills in a missing executor with the
     * current user and a missing trigger event with PREPARING_CHECK, and it changes the request in
     * place. An empty range list passes.
     */
    private void checkRequestAndSetDefaultValue(MultiExamineCheckRequest request) {
        // 体系
        if (IDUtils.isEmptyLong(request.getModelId())) {
            throw new KDBizException(ResManager.loadKDString("请选择体系","ExamineCheckServiceHelper_2","epm-eb-business",new Object[0]));
        }
        // 操作人
        if (IDUtils.isEmptyLong(request.getExecutorId())) {
            request.setExecutorId(RequestContext.getOrCreate().getCurrUserId());
        }
        // 触发事件
        if (request.getTriggerEvent() == null) {
            request.setTriggerEvent(TriggerEventEnum.PREPARING_CHECK);
        }
        // 扫描范围
        for (ReportCheckRange reportCheckRange : request.getReportCheckRangeList()) {
            // Any one bad range rejects the whole request before any check or delete runs.
            checkReportCheckRange(reportCheckRange);
        }
    }

    /**
     * Same rules as the multi-request overload, applied to its single range.
     */
    private void checkRequestAndSetDefaultValue(SingleExamineCheckRequest request) {
        // 体系
        if (IDUtils.isEmptyLong(request.getModelId())) {
            throw new KDBizException(ResManager.loadKDString("请选择体系","ExamineCheckServiceHelper_2","epm-eb-business",new Object[0]));
        }
        // 操作人
        if (IDUtils.isEmptyLong(request.getExecutorId())) {
            request.setExecutorId(RequestContext.getOrCreate().getCurrUserId());
        }
        // 触发事件
        if (request.getTriggerEvent() == null) {
            request.setTriggerEvent(TriggerEventEnum.PREPARING_CHECK);
        }
        // 扫描范围
        checkReportCheckRange(request.getReportCheckRange());
    }

    /**
     * A range must be non-null and have at least one entry in its check range list; otherwise a
     * KDBizException is thrown.
     */
    private void checkReportCheckRange(ReportCheckRange reportCheckRange) {
        if (reportCheckRange == null || CollectionUtils.isEmpty(reportCheckRange.getCheckRangeList())) {
            throw new KDBizException(ResManager.loadKDString("报表为空，请检查。","ExamineCheckServiceHelper_3","epm-eb-business",new Object[0]));
        }
    }
}
