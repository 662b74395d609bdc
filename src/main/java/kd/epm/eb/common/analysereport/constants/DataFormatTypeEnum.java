/*
 * Lets the stored codes "1" and "2" be turned back into the number or percent format.
 */
package kd.epm.eb.common.analysereport.constants;

/**
 * How an indicator's value is shown.
 */
public enum DataFormatTypeEnum {
    NUMBER("1"),
    PERCENT("2");

    private final String index;

    DataFormatTypeEnum(String index) {
        this.index = index;
    }

    /**
     * Any other code, null included, returns null.
     */
    public static DataFormatTypeEnum getDataFormatTypeEnumByIndex(String index) {
        for (DataFormatTypeEnum value : values()) {
            if (value.index.equals(index)) {
                return value;
            }
        }
        return null;
    }
}
