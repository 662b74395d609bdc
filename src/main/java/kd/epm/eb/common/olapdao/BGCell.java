package kd.epm.eb.common.olapdao;

import java.util.Map;

/**
 * A cell of the OLAP cube: its member number per dimension number, and its value.
 */
public class BGCell {

    private final Map<String, String> memberMap;
    private final Object value;

    public BGCell(Map<String, String> memberMap, Object value) {
        this.memberMap = memberMap;
        this.value = value;
    }

    public Map<String, String> getMemberMap() {
        return memberMap;
    }

    public Object getValue() {
        return value;
    }
}
