/*
 * Makes the logical OR operator, which binds loosest of all.
 */
package kd.epm.eb.business.expr.oper;

public class OrOper extends AbstractOper {

    public OrOper() {
        super("OR", OperationType.OR);
    }
}
