package kd.epm.eb.business.expr;

import java.util.HashMap;
import java.util.Map;

/**
 * A dimension of a memory cube: its place among the cube's dimensions (seq, counting from 1), its
 * size and its members by number.
 */
public class Dimension {

    private final String number;
    private final int seq;
    private final int size;
    private final Map<String, Member> memberMap;
    private String noneNumber;

    public Dimension(String number, int seq, int size) {
        this.number = number;
        this.seq = seq;
        this.size = size;
        this.memberMap = new HashMap<>(size * 2);
    }

    /**
     * Adds the member at the next place; a number already held gives its member back.
     */
    public Member addMember(String memNumber) {
        return memberMap.computeIfAbsent(memNumber, k -> new Member(this, k, memberMap.size()));
    }

    public Member getMember(String memNumber) {
        return memberMap.get(memNumber);
    }

    public String getNumber() {
        return number;
    }

    public int getSeq() {
        return seq;
    }

    public int getSize() {
        return size;
    }

    public String getNoneNumber() {
        return noneNumber;
    }

    public void setNoneNumber(String noneNumber) {
        this.noneNumber = noneNumber;
    }

    @Override
    public String toString() {
        return number + "(" + size + ")";
    }
}
