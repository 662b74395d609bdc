/*
 * Collects, for one dataset, the member numbers to query per dimension number.
 */
package kd.epm.eb.business.examinev2.domain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A query of one dataset's cells for an examine: member numbers per dimension number.
 */
public class ExamineDataQuery {

    private final Long datasetId;
    private final Map<String, Set<String>> queryScopes = new HashMap<>(16);

    public ExamineDataQuery(Long datasetId) {
        this.datasetId = datasetId;
    }

    /**
     * Replaces any members already given for the dimension and keeps the caller's set itself, so a
     * later addMember on that dimension adds into the caller's set.
     */
    public void addScope(String dimNumber, Set<String> memberNumbers) {
        queryScopes.put(dimNumber, memberNumbers);
    }

    public void addMember(String dimNumber, String memberNumber) {
        queryScopes.computeIfAbsent(dimNumber, k -> new HashSet<>(4)).add(memberNumber);
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public Map<String, Set<String>> getQueryScopes() {
        return queryScopes;
    }
}
