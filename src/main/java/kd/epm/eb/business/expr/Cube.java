package kd.epm.eb.business.expr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.olapdao.FixMember;

/**
 * A memory cube: its dimensions in order, the dimensions held at one member, and the iterator
 * over the members to check.
 */
public class Cube {

    private List<Dimension> dimensionList;
    private List<FixMember> fixMemberList;
    private CubeIterator iterator;
    private Map<String, Dimension> dimensionMap;

    public List<Dimension> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<Dimension> dimensionList) {
        this.dimensionList = dimensionList;
        this.dimensionMap = null;
    }

    public List<FixMember> getFixMemberList() {
        return fixMemberList;
    }

    public void setFixMemberList(List<FixMember> fixMemberList) {
        this.fixMemberList = fixMemberList;
    }

    public CubeIterator getIterator() {
        return iterator;
    }

    public void setIterator(CubeIterator iterator) {
        this.iterator = iterator;
    }

    /**
     * Dimensions by number, built on the first call, once the dimension list is filled.
     */
    public Map<String, Dimension> getDimensionMap() {
        if (dimensionMap == null) {
            dimensionMap = new HashMap<>(dimensionList.size() * 2);
            for (Dimension dimension : dimensionList) {
                dimensionMap.put(dimension.getNumber(), dimension);
            }
        }
        return dimensionMap;
    }

    /**
     * The number of cells: the product of the dimension sizes.
     */
    public long calcSize() {
        long size = 1;
        for (Dimension dimension : dimensionList) {
            size *= dimension.getSize();
        }
        return size;
    }

    public long itrSize() {
        return iterator.size();
    }

    @Override
    public String toString() {
        return "Cube{dimensions=" + dimensionList + ", fixMembers=" + fixMemberList + "}";
    }
}
