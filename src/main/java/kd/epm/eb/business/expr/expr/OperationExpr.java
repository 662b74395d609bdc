/*
 * Base for nodes that carry one operator, which is set once in the constructor and read back by
 * subclasses through getOperType.
 */
package kd.epm.eb.business.expr.expr;

import kd.epm.eb.business.expr.oper.AbstractOper;

/**
 * A node built around an operator.
 */
public abstract class OperationExpr extends AbstractExpr {

    private final AbstractOper operType;

    public OperationExpr(AbstractOper operType) {
        this.operType = operType;
    }

    public AbstractOper getOperType() {
        return operType;
    }
}
