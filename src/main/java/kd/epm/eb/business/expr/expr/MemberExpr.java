/*
 * Evaluates one dim|member reference by moving the evaluator to that member and reading the value
 * there. The result is cached in the median cache under memberKey. For the panel view, it takes
 * the name and value from the environment's examine-member map, using the same memberKey. For the
 * shown string, it writes the member's name only when its dimension is the evaluator's main
 * dimension.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.util.List;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.examinev2.vo.ExprPanelTypeEnum;
import kd.epm.eb.business.examinev2.vo.ReportShowExamineMemberBo;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.Member;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * One member of one dimension, written dim|member. Standing alone it moves only its own
 * dimension.
 */
public class MemberExpr extends AbstractExpr {

    private String dimNumber;
    private String number;
    private String memberKey;

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMemberKey() {
        return memberKey;
    }

    public void setMemberKey(String memberKey) {
        this.memberKey = memberKey;
    }

    @Override
    public String toString() {
        return dimNumber + "|" + number;
    }

    /**
     * A member the cube does not hold is skipped, as in a member group, so the value is read at
     * the current members.
     */
    @Override
    public Object doCalc(Evaluator evaluator) {
        Member member = evaluator.getMember(this);
        Evaluator pushedEvaluator = member == null ? evaluator : evaluator.push(member);
        Object value = pushedEvaluator.evaluatorCurrent();
        // The flag is cleared on the caller's evaluator, not the pushed one, so the caller sees
        // that at least one member read gave a value.
        if (value != null) {
            evaluator.setAllNull(false);
        }
        return value;
    }

    @Override
    public String getCacheKey() {
        return memberKey;
    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env) {
        List<ExprPanel> panels = Lists.newLinkedList();
        // The environment's map must hold memberKey, because the panel's name and value both come
        // from that entry, and the value is turned to text with toString.
        ReportShowExamineMemberBo ruleMemberBo = env.getExamineMemberBoMap().get(memberKey);
        ExprPanel panel = new ExprPanel(env.createKey(), ExprPanelTypeEnum.Member, true);
        panel.setMemberKey(memberKey);
        panel.setShowString(ruleMemberBo.getName());
        panel.setValue(ruleMemberBo.getValue().toString());
        panels.add(panel);
        return panels;
    }

    /**
     * As a member group shows it: {name} for a main-dimension member, else {}.
     */
    @Override
    public String getShowString(Evaluator evaluator) {
        StringBuilder str = new StringBuilder();
        str.append('{');
        // Example: with main dimension Account, Account|A01 shows as {the name of A01}, or as
        // {A01} when the model cache lacks that member, while Entity|E1 shows as {}.
        if (evaluator.getMainDim().equals(dimNumber)) {
            IModelCacheHelper modelCache = evaluator.getModelCache();
            kd.epm.eb.common.cache.impl.Member member = modelCache.getMember(dimNumber, number);
            str.append(member != null ? member.getName() : number);
        }
        str.append('}');
        return str.toString();
    }
}
