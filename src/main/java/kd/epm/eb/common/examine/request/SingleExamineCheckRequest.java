/*
 * Check request for one report: a single ReportCheckRange fixed at construction, beside the model
 * id held by the base class.
 */
package kd.epm.eb.common.examine.request;

/**
 * A check of one report.
 */
public class SingleExamineCheckRequest extends AbstractExamineCheckRequest {

    private final ReportCheckRange reportCheckRange;

    public SingleExamineCheckRequest(Long modelId, ReportCheckRange reportCheckRange) {
        super(modelId);
        this.reportCheckRange = reportCheckRange;
    }

    public ReportCheckRange getReportCheckRange() {
        return reportCheckRange;
    }
}
