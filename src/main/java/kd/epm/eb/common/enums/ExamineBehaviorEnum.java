package kd.epm.eb.common.enums;

/**
 * What a failed examine means for the report; an examine without one blocks it.
 */
public enum ExamineBehaviorEnum {
    /** only a hint */
    HINT,
    /** may be passed with an annotation */
    POSTIL
}
