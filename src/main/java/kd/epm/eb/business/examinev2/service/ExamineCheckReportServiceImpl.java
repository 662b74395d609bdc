/*
 * Stores and looks up check reports and report annotations by report process id. Saving first
 * deletes every stored report row of the same report processes, then writes one row per report
 * under a fresh global id. Every lookup and delete goes through rowsOf, which loads all rows of
 * the entity and filters them in memory.
 */
package kd.epm.eb.business.examinev2.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;

/**
 * Stored check reports (eb_examinecheckreport: model, report process, the report whole) and the
 * annotations on reports (eb_examineannotation: model, report process).
 */
public class ExamineCheckReportServiceImpl {

    private static final String REPORT = "eb_examinecheckreport";
    private static final String ANNOTATION = "eb_examineannotation";
    private static final ExamineCheckReportServiceImpl INSTANCE = new ExamineCheckReportServiceImpl();

    private ExamineCheckReportServiceImpl() {
    }

    public static ExamineCheckReportServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the report in place of the stored one of its report process.
     */
    public void saveCheckReport(ExamineCheckReport report) {
        saveCheckReport(Collections.singletonList(report));
    }

    public void saveCheckReport(List<ExamineCheckReport> reports) {
        // All ids are collected first so that every old row is deleted before any new one is
        // written. Two reports of the same process in one list are therefore both stored.
        List<Long> reportProcessIds = new ArrayList<>(reports.size());
        for (ExamineCheckReport report : reports) {
            reportProcessIds.add(report.getReportProcessId());
        }
        deleteCheckReport(reportProcessIds);
        for (ExamineCheckReport report : reports) {
            DynamicObject row = new DynamicObject(REPORT);
            row.set("id", DBServiceHelper.genGlobalLongId());
            row.set("model.id", report.getModelId());
            row.set("reportprocess.id", report.getReportProcessId());
            // The report object is stored whole in the "report" field and read back with a cast.
            row.set("report", report);
            BusinessDataServiceHelper.save(row);
        }
    }

    public ExamineCheckReport queryCheckReportByReportProcess(Long reportProcessId) {
        List<ExamineCheckReport> reports = queryCheckReportByReportProcessList(Collections.singleton(reportProcessId));
        // Gives null when nothing is stored. If several rows match, the first in load order wins.
        return reports.isEmpty() ? null : reports.get(0);
    }

    public List<ExamineCheckReport> queryCheckReportByReportProcessList(Set<Long> reportProcessIds) {
        List<ExamineCheckReport> reports = new ArrayList<>(16);
        for (DynamicObject row : rowsOf(REPORT, reportProcessIds)) {
            reports.add((ExamineCheckReport) row.get("report"));
        }
        return reports;
    }

    public void deleteCheckReport(List<Long> reportProcessIds) {
        // Deletes each matching row by primary key; an empty id list deletes nothing.
        for (DynamicObject row : rowsOf(REPORT, reportProcessIds)) {
            BusinessDataServiceHelper.delete(REPORT, row.getPkValue());
        }
    }

    /**
     * The id of the annotation on the report process, or null.
     */
    public Long getAnnotationInfo(Long modelId, Long reportProcessId) {
        // Gives null when the report process has no annotation of this model.
        return getAnnotationInfos(modelId, Collections.singleton(reportProcessId)).get(reportProcessId);
    }

    /**
     * Report process id to the id of the annotation on it, for the annotated ones.
     */
    public Map<Long, Long> getAnnotationInfos(Long modelId, Set<Long> reportProcessIds) {
        Map<Long, Long> annotations = new HashMap<>(16);
        for (DynamicObject row : rowsOf(ANNOTATION, reportProcessIds)) {
            // Only annotations are filtered by model here; report rows are matched by report
            // process id alone.
            if (modelId == row.getLong("model.id")) {
                // If two annotations share a report process, the later loaded one overwrites the
                // earlier.
                annotations.put(row.getLong("reportprocess.id"), row.getLong("id"));
            }
        }
        return annotations;
    }

    public void delAnnotationInfos(List<Long> reportProcessIds) {
        for (DynamicObject row : rowsOf(ANNOTATION, reportProcessIds)) {
            BusinessDataServiceHelper.delete(ANNOTATION, row.getPkValue());
        }
    }

    private List<DynamicObject> rowsOf(String entityName, Collection<Long> reportProcessIds) {
        List<DynamicObject> rows = new ArrayList<>(16);
        // The same field list serves both entities.
        for (DynamicObject row : BusinessDataServiceHelper.load(entityName, "id,model.id,reportprocess.id,report")) {
            // contains is a hash lookup when a Set is passed and a linear scan when a List is
            // passed.
            if (reportProcessIds.contains(row.getLong("reportprocess.id"))) {
                rows.add(row);
            }
        }
        return rows;
    }
}
