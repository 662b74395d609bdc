/*
 * Hands evaluation to the function registered as "relativeCompare" in the evaluator's function map
 * and passes it the argument expressions unchanged.
 */
package kd.epm.eb.business.expr.expr;

import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.calc.FunCalc;
import kd.epm.eb.business.expr.face.IExpress;

public class RelativeCompareExpr extends AbstractExpr {
    
    private IExpress[] args;
    
    private String cacheKey;

    public RelativeCompareExpr(IExpress[] args) {
        this.args = args;
    }
    
    @Override
    public Object doCalc(Evaluator evaluator) {
        // A missing registration makes get return null, and the following calc call then throws a
        // NullPointerException.
        FunCalc relativeCompare = evaluator.getFunCalcMap().get("relativeCompare");
        return relativeCompare.calc(evaluator, args);
    }

    @Override
    public String getCacheKey() {
        if( cacheKey == null ) {
            // Built from every argument, so a different tolerance gets its own key. clearCache
            // does not reset this cached key.
            StringBuilder key = new StringBuilder("RelativeCompare");
            for( IExpress arg : args ) {
                key.append('(').append(arg.getCacheKey()).append(')');
            }
            cacheKey = key.toString();
        }
        return cacheKey;
    }

    @Override
    public void clearCache() {
        // Clears each argument's cached state so the next evaluation recomputes the arguments.
        for( IExpress arg : args ) {
            arg.clearCache();
        }
    }
}
