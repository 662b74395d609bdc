/*
 * Stand-in for the host platform's data entity: a row of an entity, kept as a map of properties.
 * Property keys are kept flat, reference paths and all ("dataset.id").
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object getPkValue() {
        return properties.get("id");
    }

    public Object get(String property) {
        return properties.get(property);
    }

    public void set(String property, Object value) {
        properties.put(property, value);
    }

    public String getString(String property) {
        Object value = properties.get(property);
        return value == null ? null : value.toString();
    }

    public long getLong(String property) {
        Object value = properties.get(property);
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String property) {
        Object value = properties.get(property);
        if (value == null || "".equals(value)) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    public BigDecimal getBigDecimal(String property) {
        Object value = properties.get(property);
        return value == null ? null : new BigDecimal(value.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        Object value = properties.get(property);
        if (value == null) {
            value = new DynamicObjectCollection();
            properties.put(property, value);
        }
        return (DynamicObjectCollection) value;
    }
}
