/*
 * Holds the evaluation context for expression calculation: the current member for each dimension,
 * plus the cube, DataReader, function calculators and a shared cache of intermediate results. push
 * creates a child context with a copied member array and everything else shared, so a
 * sub-expression can move to other members without changing its parent. evaluatorCurrent reads the
 * cell at the current members through DataReader.
 */
package kd.epm.eb.business.expr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.business.expr.calc.FunCalc;
import kd.epm.eb.business.expr.expr.MemberExpr;
import kd.epm.eb.common.cache.IModelCacheHelper;

import org.apache.commons.collections4.CollectionUtils;

public class Evaluator {

    private Evaluator parent;
    private Map<String, FunCalc> funCalcMap;
    private DataReader dataReader;
    private Member[] currentMembers;
    private Cube cube;
    private String version;
    /**
     * Passed by reference to every pushed child, so intermediate results cached at any level are
     * seen by the whole chain.
     */
    private Map<String, Object> medianCache = new HashMap<>(16);


    // 是否所有表达式的值都为空
    private boolean allNull;

    // 在中间计算结果中，是否忽略空值
    private boolean ignoreNull;
    private String mainDim;
    private Map<Long, String> templateIdToNumMap;
    private IModelCacheHelper modelCache;

    public Evaluator() {
        // A root context gets a fresh generated id as its version, and children inherit it, so one
        // version marks one whole evaluation tree. currentMembers stays null until set, and push
        // needs it set.
        this.version = DBServiceHelper.genStringId();
    }

    /**
     * Only the listed values and the parent's version are carried over; allNull, ignoreNull,
     * mainDim, templateIdToNumMap and modelCache start at their defaults in the child.
     */
    public Evaluator(Evaluator parent
            , Map<String, FunCalc> funCalcMap
            , DataReader dataReader
            , Cube cube
            , Member[] currentMembers
            , Map<String, Object> medianCache) {
        this.parent = parent;
        this.version = parent.getVersion();
        this.funCalcMap = funCalcMap;
        this.dataReader = dataReader;
        this.cube = cube;
        this.currentMembers = currentMembers;
        this.medianCache = medianCache;
    }

    public String getVersion() {
        return version;
    }

    public Evaluator getParent() {
        return parent;
    }

    public void setParent(Evaluator parent) {
        this.parent = parent;
    }

    public Cube getCube() {
        return cube;
    }

    public void setCube(Cube cube) {
        this.cube = cube;
    }

    public Map<String, FunCalc> getFunCalcMap() {
        return funCalcMap;
    }

    public void setFunCalcMap(Map<String, FunCalc> funCalcMap) {
        this.funCalcMap = funCalcMap;
    }

    public DataReader getDataReader() {
        return dataReader;
    }

    public void setDataReader(DataReader dataReader) {
        this.dataReader = dataReader;
    }

    public Member[] getCurrentMembers() {
        return currentMembers;
    }

    public void setCurrentMembers(Member[] currentMembers) {
        this.currentMembers = currentMembers;
    }

    public Map<String, Object> getMedianCache() {
        return medianCache;
    }

    public Evaluator push(){
        // The array is cloned so that the child's member changes never reach the parent's array;
        // the members themselves are shared.
        Member[] cloneCurrentMembers = this.currentMembers.clone();
        return new Evaluator(this, funCalcMap, dataReader, cube, cloneCurrentMembers, medianCache);
    }

    public Evaluator push(List<Member> members){
        if(CollectionUtils.isEmpty(members)){
            // An empty list needs no new context, so the same instance is returned and no copy is
            // made.
            return this;
        }
        Evaluator cloneEvaluator = push();
        Member[] currentMembers = cloneEvaluator.getCurrentMembers();
        for (Member member : members) {
            int seq = member.getDimension().getSeq();
            // Dimension seq numbers start at 1 while the array starts at 0; a member of the
            // dimension with seq 3 replaces index 2.
            currentMembers[seq-1] = member;
        }

        cloneEvaluator.setCurrentMembers(currentMembers);
        return cloneEvaluator;
    }

    public Evaluator push(Member member){
        Evaluator cloneEvaluator = push();
        Member[] currentMembers = cloneEvaluator.getCurrentMembers();
        int seq = member.getDimension().getSeq();
        currentMembers[seq-1] = member;
        cloneEvaluator.setCurrentMembers(currentMembers);
        return cloneEvaluator;
    }

    public Member getMember(MemberExpr memberExpr){
        String dimNumber = memberExpr.getDimNumber();
        Dimension dimension = cube.getDimensionMap().get(dimNumber);

        // An unknown dimension number yields null rather than an exception.
        if(dimension == null){
            return null;
        }

        return dimension.getMember(memberExpr.getNumber());

    }

    public Member getMember(String dimNumber, String memNumber){
        // This overload does not check the dimension lookup, so an unknown dimension number throws
        // NullPointerException.
        Dimension dimension = cube.getDimensionMap().get(dimNumber);
        return dimension.getMember(memNumber);
    }


    public Object evaluatorCurrent(){
        return dataReader.getByEvaluator(this);
    }

    public boolean isAllNull() {
        return allNull;
    }

    public void setAllNull(boolean allNull) {
        this.allNull = allNull;
    }

    public boolean isIgnoreNull() {
        return ignoreNull;
    }

    public void setIgnoreNull(boolean ignoreNull) {
        this.ignoreNull = ignoreNull;
    }

    public String getMainDim() {
        return mainDim;
    }

    public void setMainDim(String mainDim) {
        this.mainDim = mainDim;
    }

    public Map<Long, String> getTemplateIdToNumMap() {
        return templateIdToNumMap;
    }

    public void setTemplateIdToNumMap(Map<Long, String> templateIdToNumMap) {
        this.templateIdToNumMap = templateIdToNumMap;
    }

    public IModelCacheHelper getModelCache() {
        return modelCache;
    }

    public void setModelCache(IModelCacheHelper modelCache) {
        this.modelCache = modelCache;
    }
}
