package kd.epm.eb.common.examine.bo;

import java.util.Map;

/**
 * One member group (or member) of an examine's formula: its key, its dataset and its members by
 * dimension number.
 */
public class ExamineItem {

    private final String memberKey;
    private final Long datasetId;
    private final Map<String, String> members;
    /** on the left side of the formula */
    private boolean left;
    /** bound to the check range being run */
    private boolean relate;

    public ExamineItem(String memberKey, Long datasetId, Map<String, String> members) {
        this.memberKey = memberKey;
        this.datasetId = datasetId;
        this.members = members;
    }

    public String getMemberKey() {
        return memberKey;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public Map<String, String> getMembers() {
        return members;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public boolean isRelate() {
        return relate;
    }

    public void setRelate(boolean relate) {
        this.relate = relate;
    }
}
