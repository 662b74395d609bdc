/*
 * Wraps a numeric literal, usually a BigDecimal, and always yields a BigDecimal from calculation.
 * Display, OLAP and panel text strip trailing zeros without exponent notation, so 1.500 and 1.5
 * print alike. The cache key uses the raw toString of the number instead.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.utils.ExprUtils;

public class NumberExpr extends AbstractExpr{
    
    private Number number = null;

    public Number getNumber() {
        return number;
    }

    public void setNumber(Number number) {
        this.number = number;
    }
   
    public NumberExpr() {
    }
    
    public NumberExpr(String numeric) {
        // Throws NumberFormatException for text that BigDecimal cannot parse.
        this.number = new BigDecimal(numeric);
    }

    public NumberExpr(BigDecimal numeric) {
        this.number = numeric;
    }

    
    @Override
    public String toString() {
        if(number instanceof BigDecimal){
            // For example, 100.00 prints as 100 rather than 1E+2, because toPlainString runs after
            // stripTrailingZeros.
            return ((BigDecimal)(number)).stripTrailingZeros().toPlainString();
        }
        return number.toString();
    }

    @Override
    public IExpress clone() {
        NumberExpr expr = new NumberExpr();
        // BigDecimal values are normalised as in toString; any other Number is carried over as is.
        if(number instanceof BigDecimal){
            expr.number = new BigDecimal(((BigDecimal)(number)).stripTrailingZeros().toPlainString());
        } else {
            expr.number = number;
        }
        return expr;
    }

    @Override
    public String toOlap() {
        if(number instanceof BigDecimal){
            return ((BigDecimal)(number)).stripTrailingZeros().toPlainString();
        }
        return number.toString();
    }

    @Override
    public Object doCalc(Evaluator evaluator) {
        if(number instanceof BigDecimal){
            return number;
        }
        // Other Number types go through their decimal text; for example, a Double 0.1 becomes
        // BigDecimal 0.1, not the exact binary value of the double.
        return new BigDecimal(number.toString());
    }
    
    @Override
    public String getCacheKey() {
        // This key keeps scale and exponent form, so 1.50 and 1.5 give different keys even though
        // they print the same.
        return number.toString();
    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        List<ExprPanel> panels = Lists.newLinkedList();
        ExprUtils.appendStringPanel(env,panels,this.toString());
        return panels;
    }
}
