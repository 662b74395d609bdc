package kd.epm.eb.business.expr;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks every combination of the iterated members, one list per cube dimension in cube order;
 * the last dimension moves fastest.
 */
public class CubeIterator {

    private final List<String> dimNumbers = new ArrayList<>(16);
    private final List<List<Member>> memberLists = new ArrayList<>(16);
    private long position;

    public void addDimension(String dimNumber, List<Member> members) {
        dimNumbers.add(dimNumber);
        memberLists.add(members);
    }

    public List<String> getDimNumbers() {
        return dimNumbers;
    }

    /**
     * The number of combinations: the product of the member counts.
     */
    public long size() {
        long size = 1;
        for (List<Member> members : memberLists) {
            size *= members.size();
        }
        return size;
    }

    public boolean hasNext() {
        return position < size();
    }

    public Member[] next() {
        Member[] members = new Member[memberLists.size()];
        long rest = position++;
        for (int i = memberLists.size() - 1; i >= 0; i--) {
            List<Member> dimMembers = memberLists.get(i);
            members[i] = dimMembers.get((int) (rest % dimMembers.size()));
            rest /= dimMembers.size();
        }
        return members;
    }
}
