/*
 * Holds one whole-number literal and shows it the same way in display text, OLAP text, cache keys
 * and panels. For calculation it becomes a BigDecimal of scale zero, so it combines with the
 * decimal results of other nodes.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.utils.ExprUtils;

/**
 * Integer literal node. The value is a BigInteger, and calculation and cache keys both keep it
 * whole.
 */
public class IntExpr extends AbstractExpr {
    
    private BigInteger value = null;

    public BigInteger getValue() {
        return value;
    }

    public void setValue(BigInteger value) {
        this.value = value;
    }

    public IntExpr() {
    }
    
    public IntExpr(BigInteger value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        // An unset value shows as an empty string here and in toOlap. getCacheKey and toPanel call
        // toString on the value directly, so they throw a NullPointerException instead.
        if( value != null ) {
            return value.toString();
        }
        return "";
    }

    @Override
    public String toOlap() {
        if( value != null ) {
            return value.toString();
        }
        return "";
    }

    @Override
    public Object doCalc(Evaluator evaluator) {
        // A null value throws here.
        return new BigDecimal(this.value);
    }
    
    @Override
    public String getCacheKey() {
        return this.value.toString();
    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        List<ExprPanel> panels = Lists.newLinkedList();
        // The digits go into one string panel; for example, a value of 42 gives the panel text
        // "42".
        ExprUtils.appendStringPanel(env,panels, value.toString());
        return panels;
    }
}
