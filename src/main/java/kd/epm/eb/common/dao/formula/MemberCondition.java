package kd.epm.eb.common.dao.formula;

/**
 * One condition of a dimension range: a member number and the range over it, one of the range
 * names of FunctionExprProxy (Self when none is given).
 */
public class MemberCondition {

    private String number;
    private String range;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
