/*
 * A mutable holder filled through setters; nothing here validates or links its fields, so any of
 * them may be null until set, and each getter returns exactly what was last stored.
 */
package kd.epm.eb.common.examine.domain;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.ExamineBehaviorEnum;
import kd.epm.eb.common.enums.ExamineCheckTypeEnum;

/**
 * An examine rule: its formula, the dataset it runs on, its range and how it compares.
 */
public class ExamineDto {

    private Long id;
    private String number;
    private String name;
    private Long modelId;
    /**
     * The dataset and business model ids are stored independently;
     * ModelCacheHelper.getBusModelByDataSet can derive one from the other, but this class does not
     * check that they agree.
     */
    private Long datasetId;
    private Long bizModelId;
    /**
     * Kept as raw text; it is not parsed or checked here.
     */
    private String formulaStr;
    /** the dimension whose member names show a member group */
    private String mainDimension;
    /** dimension number to the member numbers of the examine's range */
    private Map<String, Set<String>> scopes;
    private ExamineCheckTypeEnum examineCheckTypeEnum;
    /**
     * Stored apart from examineCheckTypeEnum; setting one does not set or clear the other.
     */
    private BigDecimal tolerance;
    private ExamineBehaviorEnum examineBehaviorEnum;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public String getFormulaStr() {
        return formulaStr;
    }

    public void setFormulaStr(String formulaStr) {
        this.formulaStr = formulaStr;
    }

    public String getMainDimension() {
        return mainDimension;
    }

    public void setMainDimension(String mainDimension) {
        this.mainDimension = mainDimension;
    }

    public Map<String, Set<String>> getScopes() {
        return scopes;
    }

    /**
     * The map is stored by reference, not copied, so later changes through the caller's map show
     * through getScopes.
     */
    public void setScopes(Map<String, Set<String>> scopes) {
        this.scopes = scopes;
    }

    public ExamineCheckTypeEnum getExamineCheckTypeEnum() {
        return examineCheckTypeEnum;
    }

    public void setExamineCheckTypeEnum(ExamineCheckTypeEnum examineCheckTypeEnum) {
        this.examineCheckTypeEnum = examineCheckTypeEnum;
    }

    public BigDecimal getTolerance() {
        return tolerance;
    }

    public void setTolerance(BigDecimal tolerance) {
        this.tolerance = tolerance;
    }

    public ExamineBehaviorEnum getExamineBehaviorEnum() {
        return examineBehaviorEnum;
    }

    public void setExamineBehaviorEnum(ExamineBehaviorEnum examineBehaviorEnum) {
        this.examineBehaviorEnum = examineBehaviorEnum;
    }
}
