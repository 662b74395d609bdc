/*
 * Turns OLAP server query results into BGCell lists and adds rule-computed cells. queryByRule runs
 * the plain query and, when the option asks, drops each rule member's stored cells. It then
 * queries each rule's source members over the same scopes and sums their values per coordinate
 * into new cells for the rule's member. One shared instance comes from getInstance, and it keeps
 * no state between calls.
 */
package kd.epm.eb.olap.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.olap.OlapServer;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;
import kd.epm.eb.olap.service.request.QueryRequest;

/**
 * Reads cells from the OLAP server.
 */
public class OlapCommService {

    private static final OlapCommService INSTANCE = new OlapCommService();

    private OlapCommService() {
    }

    public static OlapCommService getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one BGCell per server cell, in the order the server returns them; an empty result
     * gives an empty list.
     */
    public List<BGCell> queryList(QueryRequest request) {
        List<BGCell> cells = new ArrayList<>(16);
        for (OlapServer.Cell cell : OlapServer.query(request.getModelId(), request.getDatasetId(), request.getScopes())) {
            cells.add(new BGCell(cell.getMembers(), cell.getValue()));
        }
        return cells;
    }

    /**
     * The query's cells, and for each rule its member's cells: the sum of its source members'
     * cells at the same other members.
     */
    public List<BGCell> queryByRule(AlgoCalcRequest request) {
        QueryRequest query = request.getQueryRequest();
        List<BGCell> cells = queryList(query);
        for (RuleDto rule : request.getRules()) {
            // At this point the list holds the query's cells and those computed by earlier rules.
            // A cell is removed when its member in the rule's dimension is the rule's member.
            if (request.getOptions().isNeedFilterRule()) {
                cells.removeIf(cell -> rule.getMemberNumber().equals(cell.getMemberMap().get(rule.getDimNumber())));
            }
            // Copies the query's scopes and narrows only the rule's dimension to its source
            // members, leaving the caller's map unchanged. For example, Account={A} with a rule
            // for A from A1, A2 and A3 becomes Account={A1,A2,A3}.
            Map<String, Set<String>> sourceScopes = new HashMap<>(query.getScopes());
            sourceScopes.put(rule.getDimNumber(), new HashSet<>(rule.getSourceNumbers()));
            // Each source cell is keyed by its coordinates with the rule's dimension set to the
            // rule's member. The LinkedHashMap keeps keys in first-seen order.
            Map<Map<String, String>, BigDecimal> sums = new LinkedHashMap<>(16);
            for (BGCell source : queryList(new QueryRequest(query.getModelId(), query.getDatasetId(), sourceScopes))) {
                Map<String, String> members = new HashMap<>(source.getMemberMap());
                members.put(rule.getDimNumber(), rule.getMemberNumber());
                // merge adds up the values of cells that land on the same key. For example, A1=60,
                // A2=30 and A3=10 at E1 give one cell A=100 at E1.
                sums.merge(members, Convert.toBigDecimal(source.getValue()), BigDecimal::add);
            }
            sums.forEach((members, value) -> cells.add(new BGCell(members, value)));
        }
        return cells;
    }
}
