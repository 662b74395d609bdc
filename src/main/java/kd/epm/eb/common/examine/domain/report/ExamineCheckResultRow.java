/*
 * Rows nest into a tree: each row owns a list of child rows that only grows through addChild, and
 * its values are held as display strings rather than numbers.
 */
package kd.epm.eb.common.examine.domain.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.examine.enums.ExamineRowCheckResultEnum;

/**
 * A row of a check report: a name, a result, values as shown, and the rows of the member groups
 * under it.
 */
public class ExamineCheckResultRow {

    private String name;
    /**
     * A main row takes Pass or NoPass and a condition row True or False; by getIndex, a NoPass row
     * (2) ranks above a Pass row (1), while True and False tie at 0.
     */
    private ExamineRowCheckResultEnum checkResult;
    private String leftValue;
    private String rightValue;
    /**
     * Held as text like leftValue and rightValue, so nothing here computes it from them.
     */
    private String difference;
    private String memberKey;
    /** the member group is bound to the check range */
    private boolean intersection;
    private Map<String, String> diffMembers;
    private final List<ExamineCheckResultRow> children = new ArrayList<>(4);

    public void addChild(ExamineCheckResultRow child) {
        children.add(child);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ExamineRowCheckResultEnum getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(ExamineRowCheckResultEnum checkResult) {
        this.checkResult = checkResult;
    }

    public String getLeftValue() {
        return leftValue;
    }

    public void setLeftValue(String leftValue) {
        this.leftValue = leftValue;
    }

    public String getRightValue() {
        return rightValue;
    }

    public void setRightValue(String rightValue) {
        this.rightValue = rightValue;
    }

    public String getDifference() {
        return difference;
    }

    public void setDifference(String difference) {
        this.difference = difference;
    }

    public void setMemberKey(String memberKey) {
        this.memberKey = memberKey;
    }

    public void setIntersection(boolean intersection) {
        this.intersection = intersection;
    }

    /**
     * Stored by reference; the caller's map is not copied.
     */
    public void setDiffMembers(Map<String, String> diffMembers) {
        this.diffMembers = diffMembers;
    }
}
