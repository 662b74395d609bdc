/*
 * Common base of model-cache dimensions and members: a number and a name that never change, with
 * toString giving the number alone.
 */
package kd.epm.eb.common.cache.impl;

public class BaseCache {

    private final String number;
    private final String name;

    public BaseCache(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return number;
    }
}
