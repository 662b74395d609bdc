package kd.epm.eb.business.expr;

import java.util.List;

/**
 * Turns a member combination, one member per cube dimension in cube order, into one long
 * coordinate: mixed radix over the dimensions' sizes, the last dimension lowest.
 */
public class Coordy {

    private final List<Dimension> dimensionList;

    public Coordy(List<Dimension> dimensionList) {
        this.dimensionList = dimensionList;
    }

    /**
     * A missing member gives -1.
     */
    public long getCoord(Member[] members) {
        long coord = 0;
        for (int i = 0; i < dimensionList.size(); i++) {
            Member member = members[i];
            if (member == null) {
                return -1;
            }
            coord = coord * dimensionList.get(i).getSize() + member.getIndex();
        }
        return coord;
    }
}
