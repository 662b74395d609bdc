/*
 * Stand-in for the OLAP server that holds the cube cells: cells of (model, dataset, member number
 * per dimension, value), put in by the host, most simply from a JSON data file: a list of cells
 * such as {"model.id": 1, "dataset.id": 10, "Entity": "E1", "Account": "A1", "value": 100}.
 */
package kd.bos.algo.olap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class OlapServer {

    private static final List<Cell> CELLS = new CopyOnWriteArrayList<>();

    /**
     * The cells of the dataset whose member lies in the scope's set for every scoped dimension.
     */
    public static List<Cell> query(Long modelId, Long datasetId, Map<String, Set<String>> scopes) {
        List<Cell> result = new ArrayList<>(16);
        for (Cell cell : CELLS) {
            if (cell.modelId.equals(modelId) && cell.datasetId.equals(datasetId) && inScopes(cell, scopes)) {
                result.add(cell);
            }
        }
        return result;
    }

    private static boolean inScopes(Cell cell, Map<String, Set<String>> scopes) {
        for (Map.Entry<String, Set<String>> scope : scopes.entrySet()) {
            if (!scope.getValue().contains(cell.members.get(scope.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static void put(Long modelId, Long datasetId, Map<String, String> members, Object value) {
        CELLS.add(new Cell(modelId, datasetId, members, value));
    }

    /**
     * Host side: puts every cell of the JSON list in.
     */
    public static void loadData(String json) {
        for (Object row : JSON.parseArray(json)) {
            Map<String, String> members = new LinkedHashMap<>(8);
            JSONObject cell = (JSONObject) row;
            for (String key : cell.keySet()) {
                if (!"model.id".equals(key) && !"dataset.id".equals(key) && !"value".equals(key)) {
                    members.put(key, cell.getString(key));
                }
            }
            put(cell.getLong("model.id"), cell.getLong("dataset.id"), members, cell.get("value"));
        }
    }

    /**
     * Host side: empties the server.
     */
    public static void clear() {
        CELLS.clear();
    }

    public static class Cell {

        private final Long modelId;
        private final Long datasetId;
        private final Map<String, String> members;
        private final Object value;

        private Cell(Long modelId, Long datasetId, Map<String, String> members, Object value) {
            this.modelId = modelId;
            this.datasetId = datasetId;
            this.members = members;
            this.value = value;
        }

        public Map<String, String> getMembers() {
            return members;
        }

        public Object getValue() {
            return value;
        }
    }
}
