package kd.epm.eb.business.analyzeReport.execute;

/**
 * A number indicator's budget execution rate: its Actual value against its Budget value.
 */
public class DimGroupBgRateExecutor extends DimGroupExecutor {

    /** position of DataType in the members key */
    private final Integer dataTypeIndex;

    public DimGroupBgRateExecutor(Integer dataTypeIndex) {
        this.dataTypeIndex = dataTypeIndex;
    }
}
