package kd.epm.eb.olap.impl.bizrule.entity;

import java.util.List;

/**
 * A rule of a dataset: the member it computes, as the sum of its source members of the same
 * dimension.
 */
public class RuleDto {

    private final String dimNumber;
    private final String memberNumber;
    private final List<String> sourceNumbers;

    public RuleDto(String dimNumber, String memberNumber, List<String> sourceNumbers) {
        this.dimNumber = dimNumber;
        this.memberNumber = memberNumber;
        this.sourceNumbers = sourceNumbers;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public List<String> getSourceNumbers() {
        return sourceNumbers;
    }
}
