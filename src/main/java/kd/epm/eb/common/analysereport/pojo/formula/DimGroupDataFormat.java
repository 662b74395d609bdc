/*
 * Holds the display settings of an indicator; the format type and digits are fixed when it is
 * built, while the unit can be changed later.
 */
package kd.epm.eb.common.analysereport.pojo.formula;

import kd.epm.eb.common.analysereport.constants.DataFormatTypeEnum;

/**
 * How an indicator's value is shown: format, decimal digits and unit.
 */
public class DimGroupDataFormat {

    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private int unit;
    private final DataFormatTypeEnum dataFormatType;
    private final int digit;

    public DimGroupDataFormat(DataFormatTypeEnum dataFormatType, int digit) {
        this.dataFormatType = dataFormatType;
        this.digit = digit;
    }

    public DimGroupDataFormat(int unit, DataFormatTypeEnum dataFormatType, int digit) {
        this(dataFormatType, digit);
        this.unit = unit;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
