/*
 * Builds display panels for formula text. Plain text becomes one Text panel with a fresh key from
 * the environment, and a sub-expression's own panels can be wrapped in bracket panels.
 */
package kd.epm.eb.business.expr.utils;

import java.util.List;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.examinev2.vo.ExprPanelTypeEnum;
import kd.epm.eb.business.expr.face.IExpress;

public class ExprUtils {

    public static void appendStringPanel(PanelEnvironment env, List<ExprPanel> panels, String text) {
        ExprPanel panel = new ExprPanel(env.createKey(), ExprPanelTypeEnum.Text, false);
        panel.setShowString(text);
        panels.add(panel);
    }

    /**
     * The expression's panels, in brackets when bracket is set.
     */
    public static void appendPartPanel(PanelEnvironment env, List<ExprPanel> panels, boolean bracket, IExpress expr) {
        if (bracket) {
            appendStringPanel(env, panels, "(");
        }
        // Example: with bracket set, a+b gives a ( panel, then the panels of a+b, then a ) panel,
        // in that order.
        panels.addAll(expr.toPanel(env));
        if (bracket) {
            appendStringPanel(env, panels, ")");
        }
    }
}
