package kd.epm.eb.common.examine.domain.report;

import java.util.ArrayList;
import java.util.List;

/**
 * One checked coordinate of an examine: its main row, the rows that detail it, and its member
 * numbers in the order of the result's iterated dimensions.
 */
public class ExamineCheckResultItem {

    private ExamineCheckResultRow mainRow;
    private final List<ExamineCheckResultRow> childRows = new ArrayList<>(4);
    private List<String> itrMemberList;

    public ExamineCheckResultRow getMainRow() {
        return mainRow;
    }

    public void setMainRow(ExamineCheckResultRow mainRow) {
        this.mainRow = mainRow;
    }

    public List<ExamineCheckResultRow> getChildRows() {
        return childRows;
    }

    public void addChildRow(ExamineCheckResultRow childRow) {
        childRows.add(childRow);
    }

    public List<String> getItrMemberList() {
        return itrMemberList;
    }

    public void setItrMemberList(List<String> itrMemberList) {
        this.itrMemberList = itrMemberList;
    }
}
