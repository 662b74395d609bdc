package kd.epm.eb.common.enums;

/**
 * How an examine's comparison tolerates a difference; an examine without one compares strictly.
 */
public enum ExamineCheckTypeEnum {
    /** the difference may be up to the tolerance */
    ABSOLUTE_VALUE,
    /** the relative difference may be up to the tolerance */
    RELATIVE_VALUE
}
