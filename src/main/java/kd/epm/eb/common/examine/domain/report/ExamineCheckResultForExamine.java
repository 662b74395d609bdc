/*
 * Holds one examine's outcome over a report as a list of items, one per checked coordinate. Each
 * item lists its members in the order of diffDimensions, while sameMembers holds the dimensions
 * kept at one member for the whole result. With diffDimensions [Account, Metric] and an item list
 * [A1, M1], for example, the item sits at Account A1 and Metric M1, on top of sameMembers.
 */
package kd.epm.eb.common.examine.domain.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.examine.domain.ExamineDto;
import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;

/**
 * The result of one examine over a report: its status and a row item per checked coordinate.
 */
public class ExamineCheckResultForExamine {

    private Long examineId;
    private String examineNumber;
    private ExamineDto examineDto;
    private ExamineCheckResultEnum examineCheckResultEnum;
    /** dimension number to member number, for the dimensions held at one member */
    private Map<String, String> sameMembers;
    /** the dimensions iterated, in the order of each item's coordinate list */
    private List<String> diffDimensions;
    private Map<String, Set<String>> memberKeyUsedDimMap;
    /**
     * Starts as an empty list so items can be added right away; setExamineCheckResultItemList
     * swaps in the caller's list itself, and later additions go into that list.
     */
    private List<ExamineCheckResultItem> examineCheckResultItemList = new ArrayList<>(16);

    public void addExamineCheckResultItem(ExamineCheckResultItem item) {
        examineCheckResultItemList.add(item);
    }

    public void setExamineId(Long examineId) {
        this.examineId = examineId;
    }

    public String getExamineNumber() {
        return examineNumber;
    }

    public void setExamineNumber(String examineNumber) {
        this.examineNumber = examineNumber;
    }

    public void setExamineDto(ExamineDto examineDto) {
        this.examineDto = examineDto;
    }

    public ExamineCheckResultEnum getExamineCheckResultEnum() {
        return examineCheckResultEnum;
    }

    /**
     * The examine's own status, which ExamineCheckReport folds into its overall result when this
     * object is added there.
     */
    public void setExamineCheckResultEnum(ExamineCheckResultEnum examineCheckResultEnum) {
        this.examineCheckResultEnum = examineCheckResultEnum;
    }

    public Map<String, String> getSameMembers() {
        return sameMembers;
    }

    public void setSameMembers(Map<String, String> sameMembers) {
        this.sameMembers = sameMembers;
    }

    public List<String> getDiffDimensions() {
        return diffDimensions;
    }

    public void setDiffDimensions(List<String> diffDimensions) {
        this.diffDimensions = diffDimensions;
    }

    public void setMemberKeyUsedDimMap(Map<String, Set<String>> memberKeyUsedDimMap) {
        this.memberKeyUsedDimMap = memberKeyUsedDimMap;
    }

    public List<ExamineCheckResultItem> getExamineCheckResultItemList() {
        return examineCheckResultItemList;
    }

    public void setExamineCheckResultItemList(List<ExamineCheckResultItem> examineCheckResultItemList) {
        this.examineCheckResultItemList = examineCheckResultItemList;
    }
}
