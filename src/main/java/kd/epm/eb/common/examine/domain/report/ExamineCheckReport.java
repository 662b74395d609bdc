/*
 * Accumulates the per-examine results of one report process and keeps an overall result up to date
 * as each one is added. The result list and the examine number list grow in step, so position i of
 * one matches position i of the other as long as entries go in only through
 * addExamineCheckResultForExamine. The getters return the live lists, and adding to one directly
 * does not touch the other.
 */
package kd.epm.eb.common.examine.domain.report;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.enums.TriggerEventEnum;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;
import kd.epm.eb.common.examine.request.CheckRange;

/**
 * The check report of one report process: the overall result and a result per examine.
 */
public class ExamineCheckReport {

    private Long modelId;
    private Long datasetId;
    private TriggerEventEnum targetEvent;
    private Long executorId;
    private Long templateId;
    private Long reportProcessId;
    private List<CheckRange> checkRangeList;
    private ExamineCheckResultEnum examineCheckResultEnum;
    private final List<ExamineCheckResultForExamine> examineCheckResultForExamineList = new ArrayList<>(16);
    private final List<String> examineNumberList = new ArrayList<>(16);

    /**
     * Adds an examine's result; the report's result becomes the worse of the two.
     */
    public void addExamineCheckResultForExamine(ExamineCheckResultForExamine result) {
        examineCheckResultForExamineList.add(result);
        examineNumberList.add(result.getExamineNumber());
        // worse compares declaration order, from NoExamine up to OverRange: holding Pass and
        // adding NoPass moves the report to NoPass, while holding NoPass and adding Pass, or an
        // equal result, leaves it unchanged.
        if (ExamineCheckResultEnum.worse(examineCheckResultEnum, result.getExamineCheckResultEnum())) {
            examineCheckResultEnum = result.getExamineCheckResultEnum();
        }
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public void setTargetEvent(TriggerEventEnum targetEvent) {
        this.targetEvent = targetEvent;
    }

    public void setExecutorId(Long executorId) {
        this.executorId = executorId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public Long getReportProcessId() {
        return reportProcessId;
    }

    public void setReportProcessId(Long reportProcessId) {
        this.reportProcessId = reportProcessId;
    }

    public void setCheckRangeList(List<CheckRange> checkRangeList) {
        this.checkRangeList = checkRangeList;
    }

    public ExamineCheckResultEnum getExamineCheckResultEnum() {
        return examineCheckResultEnum;
    }

    /**
     * Sets the overall result directly, giving the value that later additions are compared
     * against, or overwriting one they built up.
     */
    public void setExamineCheckResultEnum(ExamineCheckResultEnum examineCheckResultEnum) {
        this.examineCheckResultEnum = examineCheckResultEnum;
    }

    public List<ExamineCheckResultForExamine> getExamineCheckResultForExamineList() {
        return examineCheckResultForExamineList;
    }

    public List<String> getExamineNumberList() {
        return examineNumberList;
    }
}
