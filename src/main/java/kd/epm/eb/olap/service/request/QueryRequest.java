/*
 * Immutable holder of a model id, a dataset id and a scope map from dimension number to allowed
 * member numbers, passed to the OLAP query. The map is kept as given, not copied.
 */
package kd.epm.eb.olap.service.request;

import java.util.Map;
import java.util.Set;

/**
 * A query of a dataset's cells: member numbers per scoped dimension number.
 */
public class QueryRequest {

    private final Long modelId;
    private final Long datasetId;
    private final Map<String, Set<String>> scopes;

    public QueryRequest(Long modelId, Long datasetId, Map<String, Set<String>> scopes) {
        this.modelId = modelId;
        this.datasetId = datasetId;
        this.scopes = scopes;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public Map<String, Set<String>> getScopes() {
        return scopes;
    }
}
