/*
 * Makes the equality comparison, which binds looser than plus and minus.
 */
package kd.epm.eb.business.expr.oper;

public class EqualOper extends AbstractOper {

    public EqualOper() {
        super("=", OperationType.EQUAL);
    }
}
