/*
 * Declares the two check entry points: singleCheck returns one check report for a single request,
 * and multiCheck returns a list of reports.
 */
package kd.epm.eb.business.examinev2.service;

import java.util.List;

import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.request.MultiExamineCheckRequest;
import kd.epm.eb.common.examine.request.SingleExamineCheckRequest;

/**
 * Checks reports against the examines bound to their templates.
 */
public interface ExamineCheckService {

    ExamineCheckReport singleCheck(SingleExamineCheckRequest request);

    List<ExamineCheckReport> multiCheck(MultiExamineCheckRequest request);
}
