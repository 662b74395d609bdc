package kd.epm.eb.business.expr;

/**
 * A member of a memory cube dimension, with its place in that dimension counting from 0.
 */
public class Member {

    private final Dimension dimension;
    private final String number;
    private final int index;

    public Member(Dimension dimension, String number, int index) {
        this.dimension = dimension;
        this.number = number;
        this.index = index;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public String getNumber() {
        return number;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return dimension.getNumber() + "|" + number;
    }
}
