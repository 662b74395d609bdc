package kd.epm.eb.olap.service.request;

import java.util.List;

import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * A query whose cells are computed by rules where rules apply.
 */
public class AlgoCalcRequest {

    private final QueryRequest queryRequest;
    private List<RuleDto> rules;
    private final Options options = new Options();

    private AlgoCalcRequest(QueryRequest queryRequest) {
        this.queryRequest = queryRequest;
    }

    public static AlgoCalcRequest of(QueryRequest queryRequest) {
        return new AlgoCalcRequest(queryRequest);
    }

    public QueryRequest getQueryRequest() {
        return queryRequest;
    }

    public List<RuleDto> getRules() {
        return rules;
    }

    public void setRules(List<RuleDto> rules) {
        this.rules = rules;
    }

    public Options getOptions() {
        return options;
    }

    public static class Options {

        /** the stored cells of a rule's member give way to the computed ones */
        private boolean needFilterRule;

        public boolean isNeedFilterRule() {
            return needFilterRule;
        }

        public void setNeedFilterRule(boolean needFilterRule) {
            this.needFilterRule = needFilterRule;
        }
    }
}
