package kd.epm.eb.business.expr.face;

import java.util.List;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.Type;

/**
 * A node of a parsed formula.
 */
public interface IExpress {

    /**
     * The node's value at the evaluator's current members, through the evaluator's median cache.
     */
    Object calc(Evaluator evaluator);

    /**
     * Computes the value without the cache.
     */
    Object doCalc(Evaluator evaluator);

    /**
     * The key of the node's value in the median cache, or null when it is not cached.
     */
    String getCacheKey();

    void clearCache();

    String toOlap();

    List<ExprPanel> toPanel(PanelEnvironment env);

    String getShowString(Evaluator evaluator);

    Type getReturnType();

    IExpress parse(String express);
}
