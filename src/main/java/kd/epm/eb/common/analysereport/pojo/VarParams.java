package kd.epm.eb.common.analysereport.pojo;

import java.util.Map;

/**
 * The analysis report's variables as the page sets them: member number per page dimension, and
 * the model.
 */
public class VarParams {

    private final Map<String, String> pageDimMembers;
    private final Long modelId;

    public VarParams(Map<String, String> pageDimMembers, Long modelId) {
        this.pageDimMembers = pageDimMembers;
        this.modelId = modelId;
    }

    public Map<String, String> getPageDimMembers() {
        return pageDimMembers;
    }

    public Long getModelId() {
        return modelId;
    }
}
