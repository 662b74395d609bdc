/*
 * Makes the logical AND operator, which binds looser than comparisons.
 */
package kd.epm.eb.business.expr.oper;

/**
 * The AND operator.
 */
public class AddOper extends AbstractOper {

    public AddOper() {
        super("AND", OperationType.AND);
    }
}
