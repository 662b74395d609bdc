package kd.epm.eb.business.examinev2.vo;

/**
 * Kind of a piece of a formula laid out for display.
 */
public enum ExprPanelTypeEnum {
    /**
     * Plain text: operators, brackets, commas, numbers and names.
     */
    Text,
    /**
     * A member or member group, shown with its name and value.
     */
    Member
}
