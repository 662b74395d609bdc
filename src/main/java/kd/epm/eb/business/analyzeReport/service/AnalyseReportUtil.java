package kd.epm.eb.business.analyzeReport.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.expr.NameExpr;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.face.IParse;
import kd.epm.eb.business.expr.parse.Parse2RPN;
import kd.epm.eb.common.analysereport.pojo.formula.FormulaCheckResult;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarCommonUtil;

/**
 * Helpers of analysis reports: comparison periods and indicator formulas.
 */
public class AnalyseReportUtil {

    /** store entity of analysis indicators: id, number, model, business model */
    private static final String INDICATOR_ENTITY = "eb_analyseindicator";

    private static final AnalyseReportUtil INSTANCE = new AnalyseReportUtil();

    public static AnalyseReportUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The comparison period: the period one step before at the same depth (ring), or the member
     * at the same place under the year before (year-on-year); null when there is none.
     */
    public String calcPeriod(String period, IModelCacheHelper modelCache, boolean ring) {
        if (ring) {
            return TemplateVarCommonUtil.getOff(period, -1, modelCache);
        }
        String dimNumber = SysDimensionEnum.BudgetPeriod.getNumber();
        Member member = modelCache.getMember(dimNumber, period);
        if (member == null) {
            return null;
        }
        // the child positions from the year down to the period
        List<Integer> path = new ArrayList<>(4);
        while (member.getParent() != null) {
            path.add(0, member.getParent().getChildren().indexOf(member));
            member = member.getParent();
        }
        String lastYear = TemplateVarCommonUtil.getOff(member.getNumber(), -1, modelCache);
        if (lastYear == null) {
            return null;
        }
        Member result = modelCache.getMember(dimNumber, lastYear);
        for (int index : path) {
            if (index >= result.getChildren().size()) {
                return null;
            }
            result = result.getChildren().get(index);
        }
        return result.getNumber();
    }

    /**
     * Parses an indicator formula, which names other indicators of the business model by number
     * (IND01 / IND02 * 100), and finds those indicators' ids.
     *
     * @param check whether the formula is only being checked; this module's callers pass false
     *              and it changes nothing here
     */
    public FormulaCheckResult parseToFormulaNode(String formula, long modelId, long bizModelId, boolean check) {
        IParse parse = new Parse2RPN();
        parse.parse(formula);
        IExpress node = parse.getExpr();
        List<String> numbers = new ArrayList<>(4);
        collectNames(node, numbers);
        DynamicObject[] indicators = BusinessDataServiceHelper.load(INDICATOR_ENTITY, "id,number,model.id,bizmodel.id");
        List<Long> ids = new ArrayList<>(numbers.size());
        for (String number : numbers) {
            ids.add(getIndicatorId(indicators, number, modelId, bizModelId));
        }
        return new FormulaCheckResult(node, ids);
    }

    private void collectNames(IExpress node, List<String> names) {
        if (node instanceof NameExpr) {
            names.add(((NameExpr) node).getName());
        } else if (node instanceof BinaryExpr) {
            collectNames(((BinaryExpr) node).getLeft(), names);
            collectNames(((BinaryExpr) node).getRight(), names);
        }
    }

    private Long getIndicatorId(DynamicObject[] indicators, String number, long modelId, long bizModelId) {
        for (DynamicObject indicator : indicators) {
            if (number.equals(indicator.getString("number")) && modelId == indicator.getLong("model.id")
                    && bizModelId == indicator.getLong("bizmodel.id")) {
                return indicator.getLong("id");
            }
        }
        throw new KDBizException(ResManager.loadResFormat("公式中的分析指标【%1】不存在。", "AnalyseReportUtil_0", "epm-eb-business", number));
    }
}
