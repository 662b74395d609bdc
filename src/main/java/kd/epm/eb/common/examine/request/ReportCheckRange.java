/*
 * Every field is final and set once by the constructor, but the range list is stored by reference,
 * so changes through the caller's list still show through getCheckRangeList.
 */
package kd.epm.eb.common.examine.request;

import java.util.List;

/**
 * A report to check: its report process, template and dataset, and its ranges.
 */
public class ReportCheckRange {

    private final Long reportProcessId;
    private final Long templateId;
    private final Long datasetId;
    private final List<CheckRange> checkRangeList;

    public ReportCheckRange(Long reportProcessId, Long templateId, Long datasetId, List<CheckRange> checkRangeList) {
        this.reportProcessId = reportProcessId;
        this.templateId = templateId;
        this.datasetId = datasetId;
        // Each CheckRange in the list carries its own seq, which toLogString prints.
        this.checkRangeList = checkRangeList;
    }

    public Long getReportProcessId() {
        return reportProcessId;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public List<CheckRange> getCheckRangeList() {
        return checkRangeList;
    }
}
