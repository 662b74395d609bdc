package kd.epm.eb.business.examinev2.vo;

/**
 * The name and value a report shows for one member key of an examine formula.
 */
public class ReportShowExamineMemberBo {

    private String name;
    private Object value;

    public ReportShowExamineMemberBo(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
