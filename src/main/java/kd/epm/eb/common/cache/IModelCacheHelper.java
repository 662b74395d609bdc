package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;

/**
 * One model's dimensions, member trees, datasets and business models.
 */
public interface IModelCacheHelper {

    Dimension getDimension(String dimNumber);

    /**
     * The member of the dimension's own tree, or null.
     */
    Member getMember(String dimNumber, String number);

    /**
     * The member of a view's tree of the dimension; a null view is the dimension's own tree.
     */
    Member getMember(String dimNumber, Long viewId, String number);

    /**
     * Every member of the dimension's own tree, parents before their children, in tree order.
     */
    List<Member> getMembers(String dimNumber);

    /**
     * The dataset's dimensions by number, in the dataset's order.
     */
    Map<String, Dimension> getDimensionMap(Long datasetId);

    List<Dimension> getDimensionList(Long datasetId);

    List<Dimension> getDimensionListByBusModel(Long busModelId);

    Long getBusModelByDataSet(Long datasetId);

    /**
     * Dimension number to the view the business model uses for it, for the dimensions that have one.
     */
    Map<String, Long> getViewsByBusModel(Long busModelId);
}
