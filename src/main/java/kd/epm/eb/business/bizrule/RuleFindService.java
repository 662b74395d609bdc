package kd.epm.eb.business.bizrule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * Finds the rules of a dataset (eb_rule: model, dataset, the dimension and member the rule
 * computes, its comma-separated source members).
 */
public class RuleFindService {

    private static final RuleFindService INSTANCE = new RuleFindService();

    private RuleFindService() {
    }

    public static RuleFindService getInstance() {
        return INSTANCE;
    }

    /**
     * The model's rules for the dataset whose computed member is a non-leaf member within the
     * scopes; a dimension without a scope holds every member.
     */
    public List<RuleDto> findNotLeafRuleByScope(Long modelId, Long datasetId, Map<String, Set<String>> scopes) {
        List<RuleDto> rules = new ArrayList<>(4);
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_rule", "model.id,dataset.id,dimension.number,member.number,sources")) {
            if (modelId != row.getLong("model.id") || datasetId != row.getLong("dataset.id")) {
                continue;
            }
            String dimNumber = row.getString("dimension.number");
            String memberNumber = row.getString("member.number");
            Member member = ModelCacheContext.getOrCreate(modelId).getMember(dimNumber, memberNumber);
            Set<String> scope = scopes.get(dimNumber);
            if (member != null && !member.isLeaf() && (scope == null || scope.contains(memberNumber))) {
                rules.add(new RuleDto(dimNumber, memberNumber, Arrays.asList(row.getString("sources").split(","))));
            }
        }
        return rules;
    }
}
