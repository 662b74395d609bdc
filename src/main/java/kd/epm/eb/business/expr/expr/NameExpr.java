/*
 * Carries a bare identifier as text. toString and the panel both show the raw name, and parse
 * wraps any input string in a new NameExpr without checking it.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.util.List;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.utils.ExprUtils;

public class NameExpr extends AbstractExpr {
    
    private String name = null;

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
    
    public NameExpr() {
    }

    public NameExpr(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // A null name comes back as null, not as an empty string.
        return name;
    }

    @Override
    public IExpress parse(String express) {
        return new NameExpr(express);
    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        List<ExprPanel> panels = Lists.newLinkedList();
        ExprUtils.appendStringPanel(env,panels, name);
        return panels;
    }
}
