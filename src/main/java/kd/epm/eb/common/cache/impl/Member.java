/*
 * Model-cache member that forms a tree: setParent links child and parent both ways, and the level
 * and leaf state are read from those links.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.List;

public class Member extends BaseCache {

    private Member parent;
    private final List<Member> children = new ArrayList<>();
    private final Long datasetId;

    public Member(String number, String name, Long datasetId) {
        super(number, name);
        this.datasetId = datasetId;
    }

    public Member getParent() {
        return parent;
    }

    /**
     * Package-private, so only code in this package builds the tree; each call appends to the
     * parent's children, so linking the same pair twice lists the child twice.
     */
    void setParent(Member parent) {
        this.parent = parent;
        parent.children.add(this);
    }

    public List<Member> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * Depth in the tree, a root being 1.
     */
    public int getLevel() {
        // Walks up through the parents: a root is 1, its child 2 and a grandchild 3.
        return parent == null ? 1 : parent.getLevel() + 1;
    }

    /**
     * The dataset of an Account member.
     */
    public Long getDatasetId() {
        return datasetId;
    }
}
