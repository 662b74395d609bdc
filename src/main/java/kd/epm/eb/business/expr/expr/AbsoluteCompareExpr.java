/*
 * Wraps a list of argument expressions as one node whose evaluation passes every argument, in
 * order, to the calculator registered as "absoluteCompare" in the evaluator's function map. The
 * cache key is derived from the argument keys on first request and then kept. Clearing the cache
 * only cascades to each argument.
 */
package kd.epm.eb.business.expr.expr;

import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.calc.FunCalc;
import kd.epm.eb.business.expr.face.IExpress;

/**
 * 绝对值比较的计算
 */
public class AbsoluteCompareExpr extends AbstractExpr {

    private IExpress[] args;
    private String cacheKey;

    public AbsoluteCompareExpr(IExpress[] args) {
        this.args = args;
    }

    @Override
    public Object doCalc(Evaluator evaluator) {
    	FunCalc absoluteCompare = evaluator.getFunCalcMap().get("absoluteCompare");
        return absoluteCompare.calc(evaluator, this.args);
    }

	@Override
	public String getCacheKey() {
		if(cacheKey == null) {
			// The key is built once from every argument, so a different tolerance gets its own key.
			StringBuilder key = new StringBuilder("AbsoluteCompare");
			for (IExpress arg : args) {
				// With two arguments keyed "a" and "b" the key becomes "AbsoluteCompare(a)(b)".
				key.append('(').append(arg.getCacheKey()).append(')');
			}
			cacheKey = key.toString();
		}
		return cacheKey;
	}

	@Override
	public void clearCache() {
		for(IExpress arg : args) {
			arg.clearCache();
		}
	}
}
