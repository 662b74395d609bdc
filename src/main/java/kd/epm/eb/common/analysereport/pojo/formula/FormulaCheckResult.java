package kd.epm.eb.common.analysereport.pojo.formula;

import java.util.List;

import kd.epm.eb.business.expr.face.IExpress;

/**
 * A parsed indicator formula and the ids of the indicators it names.
 */
public class FormulaCheckResult {

    private final IExpress formulaNode;
    private final List<Long> relateDimGroups;

    public FormulaCheckResult(IExpress formulaNode, List<Long> relateDimGroups) {
        this.formulaNode = formulaNode;
        this.relateDimGroups = relateDimGroups;
    }

    public IExpress getFormulaNode() {
        return formulaNode;
    }

    public List<Long> getRelateDimGroups() {
        return relateDimGroups;
    }
}
