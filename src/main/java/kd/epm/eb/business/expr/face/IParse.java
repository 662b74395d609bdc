package kd.epm.eb.business.expr.face;

/**
 * Turns formula text into a tree of IExpress nodes.
 */
public interface IParse {

    void parse(String script);

    /**
     * The tree of the last parse, or null when the text held no formula.
     */
    IExpress getExpr();
}
