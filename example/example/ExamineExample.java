/*
 * Runs one examine check end to end against data from example/examine-example.json. The file's
 * "store" string goes to BusinessDataServiceHelper and its "cells" string to OlapServer. The
 * current user is set to 1001, and a single-check request is then built from the "report" object.
 * The loading and the user come before singleCheck is called, and the returned report is printed
 * as one line per report, per examine and per result item.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.algo.olap.OlapServer;
import kd.bos.context.RequestContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.examinev2.service.ExamineCheckServiceImpl;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultForExamine;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultItem;
import kd.epm.eb.common.examine.domain.report.ExamineCheckResultRow;
import kd.epm.eb.common.examine.request.CheckRange;
import kd.epm.eb.common.examine.request.ReportCheckRange;
import kd.epm.eb.common.examine.request.SingleExamineCheckRequest;

/**
 * Plays the host: puts a small model, two examines bound to a template and a report's cells into
 * the platform's store and the OLAP server (from examine-example.json), signs a user in, checks
 * the report and prints the result.
 */
public class ExamineExample {

    public static void main(String[] args) throws Exception {
        // Setting the root logger to WARNING drops info and debug records, so the printed result
        // lines stand out.
        Logger.getLogger("").setLevel(Level.WARNING);
        // The path is relative to the working directory, so the program must start in the folder
        // that holds example/. A missing or unreadable file throws, and main passes the exception
        // on.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/examine-example.json")), StandardCharsets.UTF_8));
        BusinessDataServiceHelper.loadData(data.getString("store"));
        OlapServer.loadData(data.getString("cells"));
        RequestContext.getOrCreate().setCurrUserId(1001L);

        JSONObject report = data.getJSONObject("report");
        // checkRange is a JSON string nested in the report object, parsed into dimension number to
        // set of member numbers. The anonymous TypeReference keeps the generic types, so the
        // values come back as Set<String> rather than plain JSON arrays.
        Map<String, Set<String>> range = JSON.parseObject(report.getString("checkRange"),
                new com.alibaba.fastjson.TypeReference<Map<String, Set<String>>>() {});
        // The whole map goes into a single CheckRange, so the report is checked over one range.
        List<CheckRange> ranges = Collections.singletonList(new CheckRange(1, range));
        ReportCheckRange reportRange = new ReportCheckRange(report.getLong("reportProcessId"), report.getLong("templateId"),
                report.getLong("datasetId"), ranges);
        ExamineCheckReport result = ExamineCheckServiceImpl.getInstance().singleCheck(new SingleExamineCheckRequest(1L, reportRange));

        System.out.println("Report " + result.getReportProcessId() + ": " + result.getExamineCheckResultEnum());
        // For each examine, the printed line shows its check result, the dimensions its rows vary
        // over and the members held fixed; each item under it is then printed by its main row
        // only.
        for (ExamineCheckResultForExamine examine : result.getExamineCheckResultForExamineList()) {
            System.out.println("  Examine " + examine.getExamineNumber() + ": " + examine.getExamineCheckResultEnum()
                    + "  (rows over " + examine.getDiffDimensions() + ", fixed " + examine.getSameMembers() + ")");
            for (ExamineCheckResultItem item : examine.getExamineCheckResultItemList()) {
                ExamineCheckResultRow row = item.getMainRow();
                // Each item line shows the iterated members, then the main row's result, name,
                // left value, right value and difference.
                System.out.println("    " + item.getItrMemberList() + " " + row.getCheckResult() + "  " + row.getName()
                        + "  left " + row.getLeftValue() + ", right " + row.getRightValue() + ", difference " + row.getDifference());
            }
        }
    }
}
