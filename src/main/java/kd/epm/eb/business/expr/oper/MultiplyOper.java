/*
 * Makes the multiplication operator, which binds tightest, together with division.
 */
package kd.epm.eb.business.expr.oper;

public class MultiplyOper extends AbstractOper {

    public MultiplyOper() {
        super("*", OperationType.MULTIPLY);
    }
}
