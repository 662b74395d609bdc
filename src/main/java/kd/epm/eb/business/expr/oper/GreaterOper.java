/*
 * Makes the greater-than comparison, chosen for a > not followed by =.
 */
package kd.epm.eb.business.expr.oper;

public class GreaterOper extends AbstractOper {

    public GreaterOper() {
        super(">", OperationType.GREATER);
    }
}
