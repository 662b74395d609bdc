/*
 * Check request spanning several reports: the model id goes to the base class, and the report
 * range list is kept as passed, without a copy.
 */
package kd.epm.eb.common.examine.request;

import java.util.List;

/**
 * A check of many reports.
 */
public class MultiExamineCheckRequest extends AbstractExamineCheckRequest {

    private final List<ReportCheckRange> reportCheckRangeList;

    public MultiExamineCheckRequest(Long modelId, List<ReportCheckRange> reportCheckRangeList) {
        super(modelId);
        this.reportCheckRangeList = reportCheckRangeList;
    }

    public List<ReportCheckRange> getReportCheckRangeList() {
        return reportCheckRangeList;
    }
}
