/*
 * Makes the not-equal comparison, read from the two characters <>.
 */
package kd.epm.eb.business.expr.oper;

public class NotEqualOper extends AbstractOper {

    public NotEqualOper() {
        super("<>", OperationType.NOT_EQUAL);
    }
}
