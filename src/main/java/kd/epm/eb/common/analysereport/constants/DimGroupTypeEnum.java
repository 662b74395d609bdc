package kd.epm.eb.common.analysereport.constants;

/**
 * Kind of an analysis indicator: a number read from the cube, or a formula over other indicators.
 */
public enum DimGroupTypeEnum {
    NUMBER("1"),
    FORMULA("2");

    private final String index;

    DimGroupTypeEnum(String index) {
        this.index = index;
    }

    public static DimGroupTypeEnum getDimGroupEnumByIndex(String index) {
        for (DimGroupTypeEnum value : values()) {
            if (value.index.equals(index)) {
                return value;
            }
        }
        return null;
    }
}
