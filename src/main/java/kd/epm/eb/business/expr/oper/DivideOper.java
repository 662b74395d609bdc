/*
 * Makes the division operator, which binds as tightly as multiplication.
 */
package kd.epm.eb.business.expr.oper;

public class DivideOper extends AbstractOper {

    public DivideOper() {
        super("/", OperationType.DIVIDE);
    }
}
