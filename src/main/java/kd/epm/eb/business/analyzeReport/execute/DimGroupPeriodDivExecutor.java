package kd.epm.eb.business.analyzeReport.execute;

/**
 * A number indicator compared with the same members at the comparison period: the year before
 * (year-on-year) or the period before (ring); the growth rate or the plain ratio.
 */
public class DimGroupPeriodDivExecutor extends DimGroupPeriodExecutor {

    private final boolean growth;
    private final boolean ring;

    public DimGroupPeriodDivExecutor(Integer periodIndex, boolean growth, boolean ring, int periodOffset) {
        super(periodIndex, periodOffset);
        this.growth = growth;
        this.ring = ring;
    }
}
