package kd.epm.eb.business.examinev2.check;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.examine.domain.report.ExamineCheckResultForExamine;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultItem;

/**
 * Keeps a check report within its row limit. One handler serves a whole run: each examine's rows
 * (ranked, the first the highest) are kept whole while they fit in the room left; an examine that
 * does not fit keeps only its first sampling rows, so later examines still find room.
 */
public class ExamineReportRowCutHandler {

    private final int maxRow;
    private final int samplingRows;
    private int usedRows;

    public ExamineReportRowCutHandler(Integer maxRow, Integer samplingRows) {
        this.maxRow = maxRow;
        this.samplingRows = samplingRows;
    }

    public void handler(ExamineCheckResultForExamine result) {
        List<ExamineCheckResultItem> items = result.getExamineCheckResultItemList();
        int room = maxRow - usedRows;
        int keep = items.size() <= room ? items.size() : Math.min(samplingRows, room);
        if (keep < items.size()) {
            result.setExamineCheckResultItemList(new ArrayList<>(items.subList(0, keep)));
        }
        usedRows += keep;
    }
}
