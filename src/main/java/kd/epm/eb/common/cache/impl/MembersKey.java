package kd.epm.eb.common.cache.impl;

import java.util.Arrays;

/**
 * A key made of member numbers, one a dimension position; equal when the numbers are.
 */
public class MembersKey {

    private final String[] members;

    public MembersKey(String[] members) {
        this.members = members;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MembersKey && Arrays.equals(members, ((MembersKey) obj).members);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(members);
    }
}
