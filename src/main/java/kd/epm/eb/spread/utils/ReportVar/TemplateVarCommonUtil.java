package kd.epm.eb.spread.utils.ReportVar;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * Period arithmetic of report variables, over the model's BudgetPeriod member tree: a period's
 * neighbours are the members at the same depth, in tree order, the none member left out.
 */
public class TemplateVarCommonUtil {

    /**
     * The period offset steps away from the given one at the same depth; null when that falls
     * outside the model's periods.
     */
    public static String getOff(String period, int offset, Long modelId) {
        return getOff(period, offset, ModelCacheContext.getOrCreate(modelId));
    }

    public static String getOff(String period, int offset, IModelCacheHelper modelCache) {
        Member member = modelCache.getMember(SysDimensionEnum.BudgetPeriod.getNumber(), period);
        if (member == null) {
            return null;
        }
        List<Member> periods = getPeriodsAtLevel(modelCache, member.getLevel());
        int index = periods.indexOf(member);
        if (index < 0 || index + offset < 0 || index + offset >= periods.size()) {
            return null;
        }
        return periods.get(index + offset).getNumber();
    }

    private static List<Member> getPeriodsAtLevel(IModelCacheHelper modelCache, int level) {
        String noneNumber = modelCache.getDimension(SysDimensionEnum.BudgetPeriod.getNumber()).getNoneNumber();
        List<Member> periods = new ArrayList<>(16);
        for (Member member : modelCache.getMembers(SysDimensionEnum.BudgetPeriod.getNumber())) {
            if (member.getLevel() == level && !member.getNumber().equals(noneNumber)) {
                periods.add(member);
            }
        }
        return periods;
    }
}
