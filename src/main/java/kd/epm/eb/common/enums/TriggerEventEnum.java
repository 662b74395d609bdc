package kd.epm.eb.common.enums;

/**
 * When an examine check is triggered.
 */
public enum TriggerEventEnum {
    /** while the report is prepared */
    PREPARING_CHECK
}
