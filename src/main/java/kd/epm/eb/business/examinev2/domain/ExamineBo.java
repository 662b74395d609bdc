/*
 * Wraps an ExamineDto and derives lazily the parsed formula, the model cache and the
 * member-reference data that ExamineUtils builds. Each reference getter calls initRefMembers when
 * its own field is still null, and that call rebuilds all five collections together. Items from
 * the left-hand operands are flagged as left before the remaining operands are walked, so the flag
 * separates the two sides. Items are then indexed by member key, and the dimensions of each item's
 * dataset are gathered.
 */
package kd.epm.eb.business.examinev2.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.business.examinev2.ExamineUtils;
import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.expr.ConditionExpr;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.examine.bo.ExamineItem;
import kd.epm.eb.common.examine.domain.ExamineDto;

import org.apache.commons.collections4.CollectionUtils;

public class ExamineBo {
    private final ExamineDto examineDto;

    private IModelCacheHelper modelCache;

    private IExpress expr;

    /**
     * Maps dataset id to dimension number to the member numbers that the formula references.
     */
    private Map<Long, Map<String, Set<String>>> exprRefMembers;

    private List<ExamineItem> examineItemList;

    private Map<String, ExamineItem> examineItemMap;

    /**
     * Union of the dimension numbers of every dataset used by any item.
     */
    private Set<String> usedDimNumbers;

    /**
     * Maps each item's member key to the dimension numbers of that item's dataset.
     */
    private Map<String, Set<String>> memberKeyUsedDimMap;

    public ExamineBo(ExamineDto examineDto) {
        this.examineDto = examineDto;
    }

    public ExamineDto getExamineDto() {
        return examineDto;
    }

    public IExpress getExpr() {
        if (expr == null) {
            // The formula is parsed once on first call and the same tree is returned afterwards.
            expr = ExamineUtils.parse(examineDto.getFormulaStr());
        }
        return expr;
    }

    public IModelCacheHelper getModelCache() {
        if (modelCache == null) {
            modelCache = ModelCacheContext.getOrCreate(examineDto.getModelId());
        }
        return modelCache;
    }

    /**
     * 获取表达式引用成员, 格式:
     * {125001: {进销存:{I_0001,I_0002}, 进销存单据:{P_0001,P_0002}}, 125002: {...} ...}
     */
    public Map<Long, Map<String, Set<String>>> getExprRefMembers() {
        if (exprRefMembers == null) {
            initRefMembers();
        }
        return exprRefMembers;
    }

    public List<ExamineItem> getExamineItemList() {
        if (examineItemList == null) {
            initRefMembers();
        }
        return examineItemList;
    }

    public Map<String, ExamineItem> getExamineItemMap() {
        if (examineItemMap == null) {
            initRefMembers();
        }
        return examineItemMap;
    }

    public Set<String> getUsedDimNumbers() {
        if (usedDimNumbers == null) {
            initRefMembers();
        }
        return usedDimNumbers;
    }

    public Map<String, Set<String>> getMemberKeyUsedDimMap() {
        if (memberKeyUsedDimMap == null) {
            initRefMembers();
        }
        return memberKeyUsedDimMap;
    }

    private void initRefMembers() {
        // All collections are replaced here, so every getter sees data from the same walk of the
        // tree.
        exprRefMembers = new HashMap<>(16);
        examineItemList = new ArrayList<>(16);
        usedDimNumbers = new HashSet<>(16);
        memberKeyUsedDimMap = new HashMap<>(16);
        IExpress expr = this.getExpr();
        // For a binary formula the left operand is walked first and every item present at that
        // point is flagged left. For example, with "A">"B" item MGE0 is left and MGE1 is not.
        if (expr instanceof BinaryExpr) {
            BinaryExpr _expr = (BinaryExpr) expr;
            ExamineUtils.fillExprRefMembers(_expr.getLeft(), exprRefMembers, examineItemList, getModelCache(), examineDto.getDatasetId());
            for (ExamineItem examineItem : examineItemList) {
                examineItem.setLeft(true);
            }
            ExamineUtils.fillExprRefMembers(_expr.getRight(), exprRefMembers, examineItemList, getModelCache(), examineDto.getDatasetId());
        } else if (expr instanceof ConditionExpr) {
            ConditionExpr _expr = (ConditionExpr) expr;
            IExpress condition = _expr.getCondition();
            List<IExpress> lefts = _expr.getLefts();
            List<IExpress> rights = _expr.getRights();
            // Each branch's first entry is cast to BinaryExpr; the left operands of both branches
            // are walked first so they get the lower keys and the left flag.
            if (CollectionUtils.isNotEmpty(lefts)) {
                ExamineUtils.fillExprRefMembers(((BinaryExpr) lefts.get(0)).getLeft(), exprRefMembers, examineItemList, getModelCache(), examineDto.getDatasetId());
            }
            if (CollectionUtils.isNotEmpty(rights)) {
                ExamineUtils.fillExprRefMembers(((BinaryExpr) rights.get(0)).getLeft(), exprRefMembers, examineItemList, getModelCache(), examineDto.getDatasetId());
            }
            for (ExamineItem examineItem : examineItemList) {
                examineItem.setLeft(true);
            }
            if (CollectionUtils.isNotEmpty(lefts)) {
                ExamineUtils.fillExprRefMembers(((BinaryExpr) lefts.get(0)).getRight(), exprRefMembers, examineItemList, getModelCache(), examineDto.getDatasetId());
            }
            if (CollectionUtils.isNotEmpty(rights)) {
                ExamineUtils.fillExprRefMembers(((BinaryExpr) rights.get(0)).getRight(), exprRefMembers, examineItemList, getModelCache(), examineDto.getDatasetId());
            }
            // The condition is walked last, so its items get the highest keys and are not flagged
            // left.
            ExamineUtils.fillExprRefMembers(condition, exprRefMembers, examineItemList, getModelCache(), examineDto.getDatasetId());
        }

        //  获取成员中所包括的维度信息；
        for (ExamineItem examineItem : examineItemList) {
            final IModelCacheHelper modelCache = this.getModelCache();
            final Long itemDatasetId = examineItem.getDatasetId();
            final Map<String, Dimension> dimensionMap = modelCache.getDimensionMap(itemDatasetId);

            // The stored value is the dataset's whole dimension key set, not just the dimensions
            // this item names.
            memberKeyUsedDimMap.put(examineItem.getMemberKey(),dimensionMap.keySet());
            usedDimNumbers.addAll(dimensionMap.keySet());

        }

        // toMap throws on duplicate keys; the size-based numbering gives each item a distinct key.
        examineItemMap = examineItemList.stream().collect(Collectors.toMap(ExamineItem::getMemberKey, v -> v));
    }
}
