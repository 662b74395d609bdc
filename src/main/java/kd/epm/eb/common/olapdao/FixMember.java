/*
 * Immutable pair of a dimension number and the member it is held at; toString joins them with a
 * colon, so Account and A1 give "Account:A1".
 */
package kd.epm.eb.common.olapdao;

/**
 * A dimension held at one member.
 */
public class FixMember {

    private final String dimNumber;
    private final String memberNumber;

    public FixMember(String dimNumber, String memberNumber) {
        this.dimNumber = dimNumber;
        this.memberNumber = memberNumber;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    @Override
    public String toString() {
        return dimNumber + ":" + memberNumber;
    }
}
