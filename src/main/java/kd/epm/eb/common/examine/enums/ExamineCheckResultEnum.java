package kd.epm.eb.common.examine.enums;

/**
 * The result of an examine check, from the best to the worst.
 */
public enum ExamineCheckResultEnum {
    NoExamine,
    Pass,
    NoPassIgnore,
    NoPassCanAnnotation,
    NoPass,
    OverRange;

    /**
     * Whether b is worse than a.
     */
    public static boolean worse(ExamineCheckResultEnum a, ExamineCheckResultEnum b) {
        return b.ordinal() > a.ordinal();
    }
}
