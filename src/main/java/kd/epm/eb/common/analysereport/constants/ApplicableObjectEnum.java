/*
 * Lets the stored codes "1" to "5" be turned back into their constants.
 */
package kd.epm.eb.common.analysereport.constants;

/**
 * What a number indicator's growth calculation applies to.
 */
public enum ApplicableObjectEnum {
    YoyGrowth("1"),
    YearOnYear("2"),
    RingGrowth("3"),
    Ring("4"),
    BudgetExeGrowth("5");

    private final String index;

    ApplicableObjectEnum(String index) {
        this.index = index;
    }

    /**
     * Searches values() one by one; an unknown code or null gives null rather than an exception.
     */
    public static ApplicableObjectEnum getEnumByIndex(String index) {
        for (ApplicableObjectEnum value : values()) {
            if (value.index.equals(index)) {
                return value;
            }
        }
        return null;
    }
}
