/*
 * Each condition's member is found in the cached tree, expanded by range into a list, and then
 * filtered into one ordered set, so a member named by several conditions appears once, at its
 * first position.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;

/**
 * Expands member conditions over a model's member tree.
 */
public class AnalyzeRangeUtils {

    /**
     * The member numbers of every condition's range, over the view's tree of the dimension (its
     * own tree when viewId is null); with a scope, only those in it; with onlyLeaf, only leaves.
     * A condition whose member is not in the tree gives nothing.
     */
    public static Set<String> analyzeMemberConditionToMember2(String dimNumber, Long viewId, List<MemberCondition> conditions,
            IModelCacheHelper modelCache, MemberPropCache memberPropCache, Collection<String> scope, boolean onlyLeaf) {
        // With children C1 and C2 under A, conditions A Children and then A IChildrens give [C1,
        // C2, A].
        Set<String> numbers = new LinkedHashSet<>(16);
        for (MemberCondition condition : conditions) {
            Member member = modelCache.getMember(dimNumber, viewId, condition.getNumber());
            if (member == null) {
                continue;
            }
            for (Member rangeMember : range(member, condition.getRange())) {
                // A null scope means no filter, while an empty scope drops every member.
                if ((scope == null || scope.contains(rangeMember.getNumber())) && (!onlyLeaf || rangeMember.isLeaf())) {
                    numbers.add(rangeMember.getNumber());
                }
            }
        }
        return numbers;
    }

    private static List<Member> range(Member member, String range) {
        List<Member> members = new ArrayList<>(16);
        // A null range is read as Self; names match case-sensitively, so Self and any unknown name
        // fall to default and return only the member.
        String name = range == null ? "Self" : range;
        switch (name) {
            case "IChildrens":
                members.add(member);
                members.addAll(member.getChildren());
                break;
            case "Children":
                members.addAll(member.getChildren());
                break;
            case "Idescendants":
                members.add(member);
                addDescendants(member, members);
                break;
            case "Descendants":
                addDescendants(member, members);
                break;
            // Takes the member and all its descendants and keeps those whose leaf flag matches the
            // name: with A over C1 (a leaf) and C2 over leaf D, Leafs gives [C1, D] and NotLeafs
            // gives [A, C2].
            case "Leafs":
            case "NotLeafs":
                List<Member> all = new ArrayList<>(16);
                all.add(member);
                addDescendants(member, all);
                for (Member one : all) {
                    if (one.isLeaf() == "Leafs".equals(name)) {
                        members.add(one);
                    }
                }
                break;
            case "ISiblings":
            case "Siblings":
                // A member without a parent has no siblings, so Siblings gives nothing and
                // ISiblings gives only the member itself.
                if (member.getParent() == null) {
                    if ("ISiblings".equals(name)) {
                        members.add(member);
                    }
                } else {
                    for (Member sibling : member.getParent().getChildren()) {
                        // Compares by reference to drop the member itself unless the name is
                        // ISiblings, which keeps the parent's child order with the member in its
                        // own place.
                        if (sibling != member || "ISiblings".equals(name)) {
                            members.add(sibling);
                        }
                    }
                }
                break;
            case "IAncestors":
            case "Ancestors":
                if ("IAncestors".equals(name)) {
                    members.add(member);
                }
                // Walks up nearest first: for D under C2 under A, Ancestors gives [C2, A] and
                // IAncestors gives [D, C2, A].
                for (Member parent = member.getParent(); parent != null; parent = parent.getParent()) {
                    members.add(parent);
                }
                break;
            default:
                members.add(member);
        }
        return members;
    }

    /**
     * Goes depth-first, each child followed by its whole subtree before the next child, so A over
     * C1 and C2, with D under C2, gives [C1, C2, D].
     */
    private static void addDescendants(Member member, List<Member> members) {
        for (Member child : member.getChildren()) {
            members.add(child);
            addDescendants(child, members);
        }
    }
}
