package kd.epm.eb.common.cache.propertycache.entity;

/**
 * A model's member property values; member ranges are expanded without them so far.
 */
public class MemberPropCache {

    private final Long modelId;

    public MemberPropCache(Long modelId) {
        this.modelId = modelId;
    }
}
