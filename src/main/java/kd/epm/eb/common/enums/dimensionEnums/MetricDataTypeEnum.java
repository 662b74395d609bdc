/*
 * Maps each Metric data type to the string code it is stored under.
 */
package kd.epm.eb.common.enums.dimensionEnums;

/**
 * Data type of a Metric member.
 */
public enum MetricDataTypeEnum {
    CURRENCY("1"),
    NUMBER("2"),
    RATE("3"),
    TEXT("4");

    private final String index;

    MetricDataTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Matches codes with equals, so "3" gives RATE, while null or an unknown code such as "9"
     * gives null.
     */
    public static MetricDataTypeEnum getByIndex(String index) {
        for (MetricDataTypeEnum value : values()) {
            if (value.index.equals(index)) {
                return value;
            }
        }
        return null;
    }
}
