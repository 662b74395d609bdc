/*
 * Makes the subtraction operator; equal-priority runs such as 5-2-1 group leftwards.
 */
package kd.epm.eb.business.expr.oper;

public class MinusOper extends AbstractOper {

    public MinusOper() {
        super("-", OperationType.MINUS);
    }
}
