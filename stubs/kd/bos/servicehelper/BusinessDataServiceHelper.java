/*
 * Stand-in for the host platform's data store: DynamicObjects kept in memory by entity name and
 * id. The host fills it, most simply from a JSON data file: {"entity": [ {row}, ... ]}, where a
 * list of objects inside a row becomes that row's entry rows.
 */
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return rows(entityName).get(toKey(pk));
    }

    /**
     * All rows of an entity.
     */
    public static DynamicObject[] load(String entityName, String selectProperties) {
        return rows(entityName).values().toArray(new DynamicObject[0]);
    }

    public static void save(DynamicObject obj) {
        rows(obj.getEntityName()).put(toKey(obj.getPkValue()), obj);
    }

    public static void delete(String entityName, Object pk) {
        rows(entityName).remove(toKey(pk));
    }

    /**
     * Host side: puts every row of the JSON data into the store.
     */
    public static void loadData(String json) {
        JSONObject data = JSON.parseObject(json);
        for (String entityName : data.keySet()) {
            for (Object row : data.getJSONArray(entityName)) {
                save(toObject(entityName, (JSONObject) row));
            }
        }
    }

    /**
     * Host side: empties the store.
     */
    public static void clear() {
        STORE.clear();
    }

    private static DynamicObject toObject(String entityName, JSONObject row) {
        DynamicObject obj = new DynamicObject(entityName);
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            if (entry.getValue() instanceof JSONArray) {
                List<DynamicObject> entries = obj.getDynamicObjectCollection(entry.getKey());
                for (Object entryRow : (JSONArray) entry.getValue()) {
                    entries.add(toObject(entry.getKey(), (JSONObject) entryRow));
                }
            } else {
                obj.set(entry.getKey(), entry.getValue());
            }
        }
        return obj;
    }

    private static Map<Object, DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    private static Object toKey(Object pk) {
        return pk == null ? null : pk.toString();
    }
}
