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
        // Delegates to the calculator registered as "relativeCompare". If none is registered, the
        // next line throws.
        FunCalc relativeCompare = (FunCalc) evaluator.getFunCalcMap().get("relativeCompare");
        return relativeCompare.calc(evaluator, args);
    }

    @Override
    public String getCacheKey() {
        if( cacheKey == null ) {
            // Built from the first argument only, so args must be non-empty. clearCache does not
            // reset this cached key.
            cacheKey = "RelativeCompare" + args[0].getCacheKey();
        }
        return cacheKey;
    }

    @Override
    public void clearCache() {
        for( IExpress arg : args ) {
            arg.clearCache();
        }
    }
}
