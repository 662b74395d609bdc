package kd.epm.eb.business.analyzeReport.execute;

/**
 * A number indicator whose period is the page period shifted by a period parameter's offset.
 */
public class DimGroupPeriodExecutor extends DimGroupExecutor {

    /** position of BudgetPeriod in the members key */
    private final Integer periodIndex;
    private final int periodOffset;

    public DimGroupPeriodExecutor(Integer periodIndex, int periodOffset) {
        this.periodIndex = periodIndex;
        this.periodOffset = periodOffset;
    }
}
