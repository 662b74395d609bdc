/*
 * One display piece of a formula. Its key, kind and whether its value is shown are fixed at
 * construction. The member key, display text and value are filled in later through setters.
 */
package kd.epm.eb.business.examinev2.vo;

/**
 * One piece of a formula laid out for display.
 */
public class ExprPanel {

    private String key;
    private ExprPanelTypeEnum type;
    private boolean showValue;
    private String memberKey;
    private String showString;
    /**
     * The value is kept as text, already formatted for display.
     */
    private String value;

    public ExprPanel(String key, ExprPanelTypeEnum type, boolean showValue) {
        this.key = key;
        this.type = type;
        this.showValue = showValue;
    }

    public ExprPanelTypeEnum getType() {
        return type;
    }

    public String getMemberKey() {
        return memberKey;
    }

    public void setMemberKey(String memberKey) {
        this.memberKey = memberKey;
    }

    public String getShowString() {
        return showString;
    }

    public void setShowString(String showString) {
        this.showString = showString;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
