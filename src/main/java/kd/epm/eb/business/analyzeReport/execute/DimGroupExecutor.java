package kd.epm.eb.business.analyzeReport.execute;

import java.util.Map;

import kd.epm.eb.common.analysereport.pojo.formula.DimGroupDataFormat;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;

/**
 * A number indicator: the value of the chosen members of a dataset.
 */
public class DimGroupExecutor implements IDimGroupExecutor {

    /** dimension number -> position in the members key, for dimensions chosen by a function */
    private Map<String, Integer> functionDimIndex;
    /** dimension number -> position in the members key, for dimensions chosen by a parameter */
    private Map<String, Integer> paramDimIndex;
    private MembersKey membersKey;
    private Long datasetId;
    private String suitObject;
    private MetricDataTypeEnum metricDataType;
    private DimGroupDataFormat dimGroupDataFormat;

    public void setFunctionDimIndex(Map<String, Integer> functionDimIndex) {
        this.functionDimIndex = functionDimIndex;
    }

    public void setParamDimIndex(Map<String, Integer> paramDimIndex) {
        this.paramDimIndex = paramDimIndex;
    }

    public MembersKey getMembersKey() {
        return membersKey;
    }

    public void setMembersKey(MembersKey membersKey) {
        this.membersKey = membersKey;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public void setSuitObject(String suitObject) {
        this.suitObject = suitObject;
    }

    public MetricDataTypeEnum getMetricDataType() {
        return metricDataType;
    }

    public void setMetricDataType(MetricDataTypeEnum metricDataType) {
        this.metricDataType = metricDataType;
    }

    @Override
    public DimGroupDataFormat getDimGroupDataFormat() {
        return dimGroupDataFormat;
    }

    public void setDimGroupDataFormat(DimGroupDataFormat dimGroupDataFormat) {
        this.dimGroupDataFormat = dimGroupDataFormat;
    }
}
