/*
 * Parses examine formulas into expression trees and records which dimension members each member
 * reference in the tree uses. parse turns quoted text into @MGE( ... ) groups and hands the result
 * to an RPN parser. fillExprRefMembers recurses through condition and binary nodes. At each member
 * or member-group leaf it picks a dataset, appends an ExamineItem to a shared list and tags the
 * node with that item's key. It also merges the leaf's members into a shared map of dataset to
 * dimension to member numbers. parseDimRangeStrToMap separately expands a JSON dimension range
 * into member number sets.
 */
package kd.epm.eb.business.examinev2;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.expr.ConditionExpr;
import kd.epm.eb.business.expr.expr.MemberExpr;
import kd.epm.eb.business.expr.expr.MemberGroupExpr;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.face.IParse;
import kd.epm.eb.business.expr.parse.Parse2RPN;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.ebcommon.common.util.ObjectSerialUtil;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.examine.bo.ExamineItem;
import kd.epm.eb.common.utils.AnalyzeRangeUtils;

public class ExamineUtils {

    public static IExpress parse(String script) {
        script = dillFormulaString(script);
        IParse parse2rpn = new Parse2RPN();
        parse2rpn.parse(script);
        return parse2rpn.getExpr();
    }

    // 将成对的双引号替换为 @MGE( ... ) 成员组合表达式
    private static String dillFormulaString(String script) {
        StringBuilder stringBuilder = new StringBuilder();
        // i counts the quotes seen so far: an even count opens a group and an odd count closes it.
        // For example "a"+"b" becomes @MGE(a)+@MGE(b), and quotes never reach the output.
        int i = 0;
        for (char c : script.toCharArray()) {
            if (c == '"') {
                if (i % 2 == 0) {
                    stringBuilder.append("@MGE(");
                } else {
                    stringBuilder.append(")");
                }
                i++;
            } else {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 填充表达式引用成员组合
     *
     * @param expr             表达式
     * @param exprRefMembers   表达式引用成员(按数据集分组)
     * @param examineItemList  表达式单元列表
     * @param modelCache       模型缓存
     * @param mainDataSetId    模型主表ID
     */
    public static void fillExprRefMembers(IExpress expr, Map<Long, Map<String, Set<String>>> exprRefMembers, List<ExamineItem> examineItemList, IModelCacheHelper modelCache, Long mainDataSetId) {
        // Dispatch uses the runtime node type, and node types not listed here add nothing.
        // Visiting order matters because item keys come from the list size, so earlier leaves get
        // lower numbers.
        if (expr instanceof ConditionExpr) {
            ConditionExpr _expr = (ConditionExpr) expr;
            fillExprRefMembers(_expr.getCondition(), exprRefMembers, examineItemList, modelCache, mainDataSetId);
            // Only the first entry of lefts and rights is visited, and get(0) needs each list to
            // hold at least one entry.
            fillExprRefMembers(_expr.getLefts().get(0), exprRefMembers, examineItemList, modelCache, mainDataSetId);
            fillExprRefMembers(_expr.getRights().get(0), exprRefMembers, examineItemList, modelCache, mainDataSetId);
        } else if (expr instanceof BinaryExpr) {
            BinaryExpr _expr = (BinaryExpr) expr;
            fillExprRefMembers(_expr.getLeft(), exprRefMembers, examineItemList, modelCache, mainDataSetId);
            fillExprRefMembers(_expr.getRight(), exprRefMembers, examineItemList, modelCache, mainDataSetId);
        } else if (expr instanceof MemberGroupExpr) {
            fillExprRefMembers((MemberGroupExpr) expr, exprRefMembers, examineItemList, modelCache, mainDataSetId);
        } else if (expr instanceof MemberExpr) {
            fillExprRefMembers((MemberExpr) expr, exprRefMembers, examineItemList, modelCache, mainDataSetId);
        }
    }

    private static void fillExprRefMembers(MemberGroupExpr expr, Map<Long, Map<String, Set<String>>> exprRefMembers, List<ExamineItem> examineItemList, IModelCacheHelper modelCache, Long mainDataSetId) {
        // The dataset defaults to the main one; the first Account-dimension member decides it
        // instead, and break ignores any later Account members in the group.
        Long currentDataSetId = mainDataSetId;
        for (MemberExpr member : expr.getMembers()) {
            String dimNumber = member.getDimNumber();
            if (SysDimensionEnum.Account.getNumber().equals(dimNumber)) {
                Member accountMember = modelCache.getMember(SysDimensionEnum.Account.getNumber(), member.getNumber());
                currentDataSetId = accountMember.getDatasetId();
                break;
            }
        }
        Map<String, String> members = Maps.newLinkedHashMap();
        // Keys take the list size before the add, and ME and MGE items share that counter. With
        // two items already listed this key is MGE2, so keys stay distinct within one list.
        String memberKey = "MGE" + examineItemList.size();
        examineItemList.add(new ExamineItem(memberKey, currentDataSetId, members));
        expr.setMemberKey(memberKey);

        Map<String, Set<String>> currentDataSetRefMembers = exprRefMembers.computeIfAbsent(currentDataSetId, v -> Maps.newLinkedHashMap());
        // Members whose dimension is not in the chosen dataset are left out of both the item map
        // and the shared reference map.
        Set<String> currentDataSetDims = modelCache.getDimensionMap(currentDataSetId).keySet();
        for (MemberExpr member : expr.getMembers()) {
            if (currentDataSetDims.contains(member.getDimNumber())) {
                members.put(member.getDimNumber(), member.getNumber());
                currentDataSetRefMembers.computeIfAbsent(member.getDimNumber(), v -> Sets.newLinkedHashSet()).add(member.getNumber());
            }
        }
        // The node gets every dimension of the dataset, including dimensions that no member of
        // this group names.
        expr.setDims(currentDataSetDims);
    }

    private static void fillExprRefMembers(MemberExpr expr, Map<Long, Map<String, Set<String>>> exprRefMembers, List<ExamineItem> examineItemList, IModelCacheHelper modelCache, Long mainDataSetId) {
        Long currentDataSetId = mainDataSetId;
        // A lone member uses the Account member's dataset only when it is on the Account
        // dimension, and unlike a group it is recorded without checking that its dimension belongs
        // to that dataset.
        if (SysDimensionEnum.Account.getNumber().equals(expr.getDimNumber())) {
            Member accountMember = modelCache.getMember(SysDimensionEnum.Account.getNumber(), expr.getNumber());
            currentDataSetId = accountMember.getDatasetId();
        }
        Map<String, String> members = Maps.newLinkedHashMap();
        String memberKey = "ME" + examineItemList.size();
        examineItemList.add(new ExamineItem(memberKey, currentDataSetId, members));
        expr.setMemberKey(memberKey);
        Map<String, Set<String>> currentDataSetRefMembers = exprRefMembers.computeIfAbsent(currentDataSetId, v -> Maps.newLinkedHashMap());
        currentDataSetRefMembers.computeIfAbsent(expr.getDimNumber(), v -> Sets.newLinkedHashSet()).add(expr.getNumber());
        members.put(expr.getDimNumber(), expr.getNumber());
    }

    /**
     * 将格式化后的维度范围json串,解析成: map<dimNum,Set<membNum>>类型;
     *
     * @param rangediminfo 子过滤条件所组成的格式化维度范围map对象的json串
     * @param modelId 模型ID
     * @param bizModelId 业务模型ID
     * @return 解析后的维度范围map集合Map<dimNum, Set<membNum>>
     */
    public static Map<String, Set<String>> parseDimRangeStrToMap(String rangediminfo, Long modelId, Long bizModelId) {
        // The JSON maps each dimension number to a list of member conditions.
        Map<String, List<MemberCondition>> parseDimRangeMap = ObjectSerialUtil.parseObject(rangediminfo,
                new TypeReference<Map<String, List<MemberCondition>>>() {}, new Feature[0]);
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);

        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // Views are looked up per dimension for the business model, and a dimension without an
        // entry passes a null view id to the analyzer.
        Map<String, Long> viewMap = modelCache.getViewsByBusModel(bizModelId);
        List<MemberCondition> membList = null;
        Map<String,Set<String>> dimMapMembNums = new HashMap<>(parseDimRangeMap.size());
        Set<String> membNums = null;
        for (Map.Entry<String, List<MemberCondition>> entry : parseDimRangeMap.entrySet()) {
            String dimNum = entry.getKey();
            membList = entry.getValue();
            membNums = new HashSet<>(membList.size());
            // The analyzer expands the dimension's conditions into concrete member numbers, which
            // are then copied into a fresh set for that dimension.
            Set<String> members = AnalyzeRangeUtils.analyzeMemberConditionToMember2(dimNum, viewMap.get(dimNum), entry.getValue(), modelCache, memberPropCache, null, false);
            membNums.addAll(members);
            dimMapMembNums.put(dimNum, membNums);
        }
        return dimMapMembNums;
    }
}
