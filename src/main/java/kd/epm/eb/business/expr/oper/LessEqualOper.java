/*
 * Makes the less-or-equal comparison, read from the two characters <=.
 */
package kd.epm.eb.business.expr.oper;

public class LessEqualOper extends AbstractOper {

    public LessEqualOper() {
        super("<=", OperationType.LESS_EQUAL);
    }
}
