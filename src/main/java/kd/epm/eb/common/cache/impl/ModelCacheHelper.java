/*
 * Builds an in-memory index of one model by reading four stores once in the constructor and
 * keeping only rows whose model id matches; every lookup after that is answered from these maps
 * with no further store calls. Dimensions are loaded first because toDimensions resolves the
 * comma-separated dimension lists of datasets and business models against them. Unknown ids or
 * numbers give an empty list or map, or null where a single object is asked for.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * A model's cache, loaded once from the store: dimensions (eb_dimension), members with their
 * parent, view and, for Account members, dataset (eb_member), datasets with their business model
 * and dimensions (eb_dataset), and business models with their dimension order and views
 * (eb_businessmodel).
 */
public class ModelCacheHelper implements IModelCacheHelper {

    private final Long modelId;
    private final Map<String, Dimension> dimensions = new HashMap<>(16);
    /** dimension number -> view id (0 for the dimension's own tree) -> member number -> member */
    private final Map<String, Map<Long, Map<String, Member>>> members = new HashMap<>(16);
    /**
     * Dataset id to its dimensions, in the order of the dataset's stored comma list; filled from
     * the same rows as datasetBusModels.
     */
    private final Map<Long, List<Dimension>> datasetDimensions = new HashMap<>(16);
    private final Map<Long, Long> datasetBusModels = new HashMap<>(16);
    private final Map<Long, List<Dimension>> busModelDimensions = new HashMap<>(16);
    /**
     * Business model id to a map of dimension number to view id, built from that business model's
     * viewentry rows.
     */
    private final Map<Long, Map<String, Long>> busModelViews = new HashMap<>(16);

    public ModelCacheHelper(Long modelId) {
        this.modelId = modelId;
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_dimension", "number,name,nonenumber")) {
            if (modelId.equals(row.getLong("model.id"))) {
                String number = row.getString("number");
                dimensions.put(number, new Dimension(number, row.getString("name"), row.getString("nonenumber")));
            }
        }
        loadMembers();
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_dataset", "id,bizmodel.id,dimensions")) {
            if (modelId.equals(row.getLong("model.id"))) {
                datasetDimensions.put(row.getLong("id"), toDimensions(row.getString("dimensions")));
                datasetBusModels.put(row.getLong("id"), row.getLong("bizmodel.id"));
            }
        }
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_businessmodel", "id,dimensions,viewentry")) {
            if (modelId.equals(row.getLong("model.id"))) {
                busModelDimensions.put(row.getLong("id"), toDimensions(row.getString("dimensions")));
                Map<String, Long> views = new HashMap<>(16);
                for (DynamicObject view : row.getDynamicObjectCollection("viewentry")) {
                    views.put(view.getString("dimension.number"), view.getLong("view.id"));
                }
                busModelViews.put(row.getLong("id"), views);
            }
        }
    }

    /**
     * Works in two passes because a child row may be read before its parent: the first pass
     * creates and files every member, and the second links parents once all members exist. trees
     * records which dimension-and-view tree each member went into, so a parent is looked up only
     * within that same tree.
     */
    private void loadMembers() {
        Map<Member, String> parentNumbers = new LinkedHashMap<>(16);
        Map<Member, Map<String, Member>> trees = new HashMap<>(16);
        for (DynamicObject row : BusinessDataServiceHelper.load("eb_member", "number,name,parent.number,dataset.id,view.id")) {
            if (!modelId.equals(row.getLong("model.id"))) {
                continue;
            }
            // dataset.id is read only when present, so members without a dataset keep a null id.
            Long datasetId = row.get("dataset.id") == null ? null : row.getLong("dataset.id");
            Member member = new Member(row.getString("number"), row.getString("name"), datasetId);
            Map<String, Member> tree = members.computeIfAbsent(row.getString("dimension.number"), k -> new HashMap<>(4))
                    .computeIfAbsent(row.getLong("view.id"), k -> new LinkedHashMap<>(16));
            // A later row with the same number in the same dimension and view replaces the earlier
            // member in the tree.
            tree.put(member.getNumber(), member);
            parentNumbers.put(member, row.getString("parent.number"));
            trees.put(member, tree);
        }
        parentNumbers.forEach((member, parentNumber) -> {
            // A null parent number, or one not found in the member's own tree, leaves the member
            // without a parent, and getMembers then treats it as a root.
            Member parent = parentNumber == null ? null : trees.get(member).get(parentNumber);
            if (parent != null) {
                member.setParent(parent);
            }
        });
    }

    /**
     * Splits on commas and trims each part; numbers with no loaded dimension are dropped and null
     * gives an empty list, so "Account, Metric,X" with no dimension X yields [Account, Metric].
     */
    private List<Dimension> toDimensions(String numbers) {
        List<Dimension> list = new ArrayList<>(16);
        if (numbers != null) {
            for (String number : numbers.split(",")) {
                Dimension dimension = dimensions.get(number.trim());
                if (dimension != null) {
                    list.add(dimension);
                }
            }
        }
        return list;
    }

    /**
     * A null view id maps to 0, the key of the dimension's own tree; an unknown dimension or view
     * yields an empty map, so lookups return null or nothing instead of failing.
     */
    private Map<String, Member> tree(String dimNumber, Long viewId) {
        Map<Long, Map<String, Member>> views = members.getOrDefault(dimNumber, Collections.emptyMap());
        return views.getOrDefault(viewId == null ? 0L : viewId, Collections.emptyMap());
    }

    @Override
    public Dimension getDimension(String dimNumber) {
        return dimensions.get(dimNumber);
    }

    @Override
    public Member getMember(String dimNumber, String number) {
        return getMember(dimNumber, null, number);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, String number) {
        return tree(dimNumber, viewId).get(number);
    }

    @Override
    public List<Member> getMembers(String dimNumber) {
        // Reads only the dimension's own tree and walks it depth-first from each root, parents
        // before children; roots keep load order, so roots A and B with A's child C give [A, C,
        // B].
        List<Member> list = new ArrayList<>(16);
        for (Member member : tree(dimNumber, null).values()) {
            if (member.getParent() == null) {
                addTree(member, list);
            }
        }
        return list;
    }

    private void addTree(Member member, List<Member> list) {
        list.add(member);
        for (Member child : member.getChildren()) {
            addTree(child, list);
        }
    }

    @Override
    public Map<String, Dimension> getDimensionMap(Long datasetId) {
        // Keeps the dataset's dimension order; a dimension number listed twice keeps a single
        // entry at its first position.
        Map<String, Dimension> map = new LinkedHashMap<>(16);
        for (Dimension dimension : getDimensionList(datasetId)) {
            map.put(dimension.getNumber(), dimension);
        }
        return map;
    }

    @Override
    public List<Dimension> getDimensionList(Long datasetId) {
        // The cached list itself is returned, so a caller that changes it changes what later calls
        // see; an unknown dataset gets an immutable empty list.
        return datasetDimensions.getOrDefault(datasetId, Collections.emptyList());
    }

    @Override
    public List<Dimension> getDimensionListByBusModel(Long busModelId) {
        return busModelDimensions.getOrDefault(busModelId, Collections.emptyList());
    }

    @Override
    public Long getBusModelByDataSet(Long datasetId) {
        return datasetBusModels.get(datasetId);
    }

    @Override
    public Map<String, Long> getViewsByBusModel(Long busModelId) {
        return busModelViews.getOrDefault(busModelId, Collections.emptyMap());
    }
}
