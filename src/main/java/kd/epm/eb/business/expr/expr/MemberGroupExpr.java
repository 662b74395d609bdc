/*
 * Combines member references, at most one per dimension, into a cell reference whose calculation
 * reads the cube value at that intersection. addMember keeps dimensions unique. getEvalMembers
 * resolves the members through the Evaluator once, fills each dimension outside dims with its none
 * member and caches the list until clearCache. doCalc pushes that list onto the evaluator and
 * reads the current value. setDims must be called before the first evaluation, and display text
 * comes from toString, toOlap, toPanel via memberKey, and a lazily built showString.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.examinev2.vo.ExprPanelTypeEnum;
import kd.epm.eb.business.examinev2.vo.ReportShowExamineMemberBo;
import kd.epm.eb.business.expr.Dimension;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.Member;
import kd.epm.eb.common.cache.IModelCacheHelper;

import org.apache.commons.lang3.StringUtils;

public class MemberGroupExpr extends AbstractExpr {
    
    /**
     * Serves both as this node's cache key and as the lookup key into the panel environment's
     * examine-member map.
     */
    private String memberKey;

    private Long templateId;

    /**
     * Only addMember adds entries, so each dimension number appears at most once; getMembers
     * exposes the list read-only.
     */
    private List<MemberExpr> members = new ArrayList<MemberExpr>(16);
    
    /**
     * Dimension numbers that this group counts as covered. getEvalMembers pins every cube
     * dimension not in this set to its none member, so the set must be assigned before evaluation.
     */
    private Set<String> dims;
    
    /**
     * Built on the first getEvalMembers call and dropped only by clearCache.
     */
    private List<Member> evalMembers;
    
    /**
     * Built on the first getShowString call and never reset by clearCache, so it keeps the
     * template number and names from the first evaluator used.
     */
    private String showString;

    public List<MemberExpr> getMembers() {
        return Collections.unmodifiableList(members);
    }
    
    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }
 
    /**
     * Adds a member to the expr, replacing any member of the same dimension.
     */
    public void addMember(MemberExpr member) {
        if(member==null){
            return;
        }
        // The loop does not stop at the first match, so it replaces every entry with the same
        // dimension. For example, adding Account|B to [Entity|E, Account|A] gives [Entity|E,
        // Account|B], with the original position kept.
        boolean hasAdd = true;
        MemberExpr _member = null;
        for(int i=0,size=members.size();i<size;i++){
            _member = members.get(i);
            if(_member.getDimNumber().equals(member.getDimNumber())){
                members.set(i,member);
                hasAdd = false;
            }
        }   
        if(hasAdd){
            members.add(member);
        }
    }
    
    public boolean remove(MemberExpr member) {
        if(member == null || member.getDimNumber() == null || member.getNumber() == null) {
            return false;
        }
        else {
           return remove(member.getDimNumber(), member.getNumber());
        }
    }
    
    public boolean remove(String dimNumber, String number) {
        boolean hasRemove = false;
        if(dimNumber==null || number==null){
            return hasRemove;
        }
        MemberExpr _member = null;
        for(int i=0,size=members.size();i<size;i++){
            _member = members.get(i);
            // A member is removed only when both its dimension and its member number match, and
            // only the first such entry goes. An entry with the same dimension but another member
            // stays.
            if(_member.getDimNumber().equals(dimNumber) && _member.getNumber().equals(number)){
                members.remove(i);
                hasRemove = true;
                break;
            }
        }
        return hasRemove;
    }
    
    @Override
    public String toString() {
        
        StringBuilder str = new StringBuilder();
        
        // Uses '@' between dimension and member, for example MGE(Entity@E1,Account@A1), unlike the
        // '|' separator that MemberGroupExprProxy.parse splits on.
        str.append(MemberGroupExprProxy.TAG).append('(');
        for( MemberExpr member : members ){
            str.append( member.getDimNumber() + "@" + member.getNumber() + "," );
        }
        // Trims the trailing comma; an empty group keeps its '('.
        if( !members.isEmpty() ) {
            str.setLength(str.length()-1);
        }
        str.append(')');
        return str.toString();
    }

    @Override
    public String toOlap() {
        
        // An empty group gives no OLAP text at all, not v('').
        if( members.size() == 0 ) {
            return "";
        }

        StringBuilder str = new StringBuilder();
        
        // The members' own OLAP strings are joined with commas inside v('...'); for example, two
        // members with outputs a and b give v('a,b').
        str.append("v('");
        for( int i = 0, size = members.size(); i < size; i++ ) {
            MemberExpr memberExpr = members.get(i);
            str.append(memberExpr.toOlap());
            if( i != size-1 ) {
                str.append(",");
            }
        }
        str.append("')");
        return str.toString();
    }
    
    
    public List<Member> getEvalMembers(Evaluator evaluator) {
        // Because the list is resolved only once, later calls return it unchanged, even with a
        // different evaluator, until clearCache runs.
        if( evalMembers == null ) {
            List<Dimension> dimensionList = evaluator.getCube().getDimensionList();
            evalMembers = Lists.newArrayListWithExpectedSize(dimensionList.size());
            
            // first, member in expr 
            for(int i=0;i<members.size();i++){
                // Members the evaluator cannot resolve are skipped, so the list can hold fewer
                // entries than the group.
                Member member = evaluator.getMember(members.get(i));
                if( member != null ) {
                    evalMembers.add(member);
                }
            }
            // 避免非此组成员的其他所有成员的 , 进行全集聚合
            for( Dimension dimension : dimensionList ) {
                // A dimension listed in dims gets no none member here, even if its member failed
                // to resolve above.
                if( !dims.contains(dimension.getNumber()) ) {
                    Member member = dimension.getMember(dimension.getNoneNumber());
                    evalMembers.add(member);
                }
            }
        }
        
        return evalMembers;
    }
    
    @Override
    public Object doCalc(Evaluator evaluator) {
        // get target members
        Evaluator pushedEvaluator = evaluator.push(getEvalMembers(evaluator));
        Object value = pushedEvaluator.evaluatorCurrent();
        
        // Only a non-null result changes the evaluator's all-null flag, setting it to false; a
        // null result leaves the flag as it was.
        if( value != null ){
            evaluator.setAllNull(false);
        }

        return value;

    }

    @Override
    public List<ExprPanel> toPanel(PanelEnvironment env){
        List<ExprPanel> panels = Lists.newLinkedList();
        Map<String,ReportShowExamineMemberBo> examineMemberBoMap = env.getExamineMemberBoMap();
        // The entry for memberKey must exist in the environment's map, because the panel's show
        // text and value are both read from it.
        ReportShowExamineMemberBo ruleMemberBo = examineMemberBoMap.get(getMemberKey());
        ExprPanel panel = new ExprPanel(env.createKey(), ExprPanelTypeEnum.Member, true);
        panel.setMemberKey(getMemberKey());
        panel.setShowString(ruleMemberBo.getName());
        panel.setValue(ruleMemberBo.getValue().toString());
        panels.add(panel);
        return panels;
    }

    @Override
    public String getCacheKey() {
       return memberKey;
    }

    @Override
    public void clearCache() {
        this.evalMembers = null;
    }

    public String getMemberKey() {
        return memberKey;
    }

    public void setMemberKey(String memberKey) {
        this.memberKey = memberKey;
    }

    @Override
    public String getShowString(Evaluator evaluator) {
        if(StringUtils.isEmpty(showString)){
            StringBuilder str = new StringBuilder();
            str.append('{');
            // The template prefix appears only when templateId is set and maps to a non-empty
            // number in the evaluator's map.
            if(this.templateId!=null){
                Map<Long, String> templateIdToNumMap = evaluator.getTemplateIdToNumMap();
                String templateNumber = templateIdToNumMap.get(this.templateId);
                if(StringUtils.isNotEmpty(templateNumber)) {
                    str.append(templateNumber).append('|');
                }
            }

            for( MemberExpr member : members ){
                // Only members of the evaluator's main dimension are shown: by cached name if the
                // model cache has them, otherwise by number. For example, template T1 with
                // main-dimension member A1 named Sales gives {T1|Sales}.
                if(evaluator.getMainDim().equals(member.getDimNumber())){
                    IModelCacheHelper modelCache = evaluator.getModelCache();
                    kd.epm.eb.common.cache.impl.Member member1 = modelCache.getMember(member.getDimNumber(), member.getNumber());
                    if(member1!=null){
                        str.append(member1.getName());
                    }else{
                        str.append(member.getNumber());
                    }
                }
            }
            str.append('}');
            showString = str.toString();
        }
        return showString;
    }

    public void setDims(Set<String> dims) {
        this.dims = dims;
    }

    public Set<String> getDims(){
        return dims;
    }
}
