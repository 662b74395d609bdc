package kd.epm.eb.business.expr.oper;

/**
 * Operator SIDs and priorities: * / over + - over comparisons over AND over OR.
 */
public class OperationType {

    public static final int PLUS = 1;
    public static final int MINUS = 2;
    public static final int MULTIPLY = 3;
    public static final int DIVIDE = 4;
    public static final int EQUAL = 5;
    public static final int NOT_EQUAL = 6;
    public static final int LESS = 7;
    public static final int LESS_EQUAL = 8;
    public static final int GREATER = 9;
    public static final int GREATER_EQUAL = 10;
    public static final int AND = 11;
    /**
     * OR binds loosest and groups either way, so its right side needs no brackets.
     */
    public static final int OR = 20;

    private static int priority(int sid) {
        switch (sid) {
            case MULTIPLY:
            case DIVIDE:
                return 4;
            case PLUS:
            case MINUS:
                return 3;
            case AND:
                return 1;
            case OR:
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Positive when the first operator binds tighter, zero when both bind alike, else negative.
     */
    public static int comparePRI(int sid1, int sid2) {
        return Integer.compare(priority(sid1), priority(sid2));
    }
}
