package kd.epm.eb.business.analyzeReport.execute;

import kd.epm.eb.common.analysereport.pojo.formula.DimGroupDataFormat;

/**
 * Computes an analysis indicator's values.
 */
public interface IDimGroupExecutor {

    DimGroupDataFormat getDimGroupDataFormat();
}
