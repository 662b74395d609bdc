/*
 * Gives every formula node a cached calc plus defaults that subclasses override. calc looks up the
 * node's cache key in the evaluator's median cache and runs doCalc only on a miss; here doCalc
 * yields null. The text forms fall back to toString, and toPanel wraps that text in a single text
 * panel. The return type defaults to Number.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.Type;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.utils.ExprUtils;

/**
 * Base of every node: cached evaluation and plain defaults.
 */
public abstract class AbstractExpr implements IExpress {

    /**
     * A node with a cache key is computed once per median cache; the key is read again after
     * doCalc, since some nodes build it there.
     */
    @Override
    public Object calc(Evaluator evaluator) {
        Map<String, Object> medianCache = evaluator.getMedianCache();
        String cacheKey = getCacheKey();
        // containsKey is used instead of a null check, so a stored null is returned as is and
        // doCalc does not run again for that key.
        if (cacheKey != null && medianCache.containsKey(cacheKey)) {
            return medianCache.get(cacheKey);
        }
        Object value = doCalc(evaluator);
        cacheKey = getCacheKey();
        if (cacheKey != null) {
            // Null results are stored as well, which is what lets the containsKey check above skip
            // them next time.
            medianCache.put(cacheKey, value);
        }
        return value;
    }

    @Override
    public Object doCalc(Evaluator evaluator) {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public String toOlap() {
        return toString();
    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        // A new list is made on each call, so callers may append the panels of other parts to it.
        List<ExprPanel> panels = Lists.newLinkedList();
        ExprUtils.appendStringPanel(env, panels, toString());
        return panels;
    }

    @Override
    public String getShowString(Evaluator evaluator) {
        return toString();
    }

    @Override
    public Type getReturnType() {
        return Type.Number;
    }

    @Override
    public IExpress parse(String express) {
        return null;
    }
}
