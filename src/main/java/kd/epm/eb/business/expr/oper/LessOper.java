/*
 * Makes the less-than comparison, used for a < followed by neither = nor >.
 */
package kd.epm.eb.business.expr.oper;

public class LessOper extends AbstractOper {

    public LessOper() {
        super("<", OperationType.LESS);
    }
}
