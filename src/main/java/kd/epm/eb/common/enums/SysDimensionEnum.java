package kd.epm.eb.common.enums;

/**
 * The system dimensions the module refers to by number.
 */
public enum SysDimensionEnum {
    Account("Account"),
    Metric("Metric"),
    BudgetPeriod("BudgetPeriod"),
    DataType("DataType");

    private final String number;

    SysDimensionEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
