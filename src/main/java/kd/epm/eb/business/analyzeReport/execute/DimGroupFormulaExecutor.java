/*
 * Holds a formula indicator's parts: its display format, formula name, parsed expression tree and
 * the ids of the indicators the formula names. Each part is set separately through a setter. Only
 * the format is read back here, through IDimGroupExecutor.
 */
package kd.epm.eb.business.analyzeReport.execute;

import java.util.List;

import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.common.analysereport.pojo.formula.DimGroupDataFormat;

/**
 * A formula indicator: a formula over other indicators, named by number.
 */
public class DimGroupFormulaExecutor implements IDimGroupExecutor {

    private DimGroupDataFormat dimGroupDataFormat;
    private String formulaName;
    /**
     * The parsed tree; its named indicators correspond to refDimGroupIds.
     */
    private IExpress formulaNode;
    /** ids of the indicators the formula names */
    private List<Long> refDimGroupIds;

    @Override
    public DimGroupDataFormat getDimGroupDataFormat() {
        return dimGroupDataFormat;
    }

    public void setDimGroupDataFormat(DimGroupDataFormat dimGroupDataFormat) {
        this.dimGroupDataFormat = dimGroupDataFormat;
    }

    public void setFormulaName(String formulaName) {
        this.formulaName = formulaName;
    }

    public void setFormulaNode(IExpress formulaNode) {
        this.formulaNode = formulaNode;
    }

    public void setRefDimGroupIds(List<Long> refDimGroupIds) {
        this.refDimGroupIds = refDimGroupIds;
    }
}
