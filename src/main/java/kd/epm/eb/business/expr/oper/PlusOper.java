/*
 * Makes the addition operator, which binds looser than multiplication and division.
 */
package kd.epm.eb.business.expr.oper;

public class PlusOper extends AbstractOper {

    public PlusOper() {
        super("+", OperationType.PLUS);
    }
}
