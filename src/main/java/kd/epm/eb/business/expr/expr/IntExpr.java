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
 * Integer literal node. The value is a BigInteger, but calculation and cache keys both go through
 * its int value.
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
        // Both text forms give "" when no value has been set.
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
        // intValue() keeps only the low-order 32 bits, so the result is exact only within int
        // range. A null value throws here.
        return new BigDecimal(this.value.intValue());
    }
    
    @Override
    public String getCacheKey() {
        // Uses the same int conversion as doCalc, so values that map to the same int share a cache
        // key.
        return String.valueOf(this.value.intValue());
    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        List<ExprPanel> panels = Lists.newLinkedList();
        ExprUtils.appendStringPanel(env,panels, value.toString());
        return panels;
    }
}
