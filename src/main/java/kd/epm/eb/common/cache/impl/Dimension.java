/*
 * Model-cache dimension that adds the number of its none member to the shared number and name.
 */
package kd.epm.eb.common.cache.impl;

public class Dimension extends BaseCache {

    private final String noneNumber;

    public Dimension(String number, String name, String noneNumber) {
        super(number, name);
        this.noneNumber = noneNumber;
    }

    /**
     * The number of the dimension's none member.
     */
    public String getNoneNumber() {
        return noneNumber;
    }
}
