package kd.epm.eb.common.examine.enums;

/**
 * The result of one row of a check report; a main row passes or fails, a condition row is true or
 * false. A higher index ranks a row higher in the report.
 */
public enum ExamineRowCheckResultEnum {
    NoPass(2),
    Pass(1),
    True(0),
    False(0);

    private final int index;

    ExamineRowCheckResultEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
