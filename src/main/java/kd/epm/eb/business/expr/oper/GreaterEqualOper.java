/*
 * Makes the greater-or-equal comparison, read by Parse2RPN from the text >=.
 */
package kd.epm.eb.business.expr.oper;

public class GreaterEqualOper extends AbstractOper {

    public GreaterEqualOper() {
        super(">=", OperationType.GREATER_EQUAL);
    }
}
