/*
 * Holds the cube's detail cell values in a map keyed by a long coordinate, which Coordy computes
 * from a full member combination. Evaluator reads values back by its current members.
 */
package kd.epm.eb.business.expr;

import kd.bos.algo.olap.util.LongObjectHashMap;
import kd.epm.eb.common.utils.ConvertUtils;

public class DataReader {
    private LongObjectHashMap<Object> detailCubeData = new LongObjectHashMap<>();
    private Coordy coordy;

    public DataReader(Coordy coordy) {
        this.coordy = coordy;
    }

    /**
     * 根据当前维度成员取数
     */
    public Object getByEvaluator(Evaluator evaluator){
        Member[] currentMembers = evaluator.getCurrentMembers();
        long point = calcPoint(currentMembers);
        // A negative coordinate means the member combination has no cell, so no lookup is done.
        if(point < 0){
            return null;
        }
        return detailCubeData.get(point);
    }

    public void addData(Member[] currentMembers, Object value){

        long point = calcPoint(currentMembers);
        if(value instanceof Number){
            detailCubeData.put(point, ConvertUtils.toDecimal(value));
        }else{
            // Non-numeric values are stored as strings; a null value fails here because toString
            // is called on it.
            detailCubeData.put(point, value.toString());
        }
    }

    public boolean isEmpty(){
        return detailCubeData.isEmpty();
    }
    public int size(){
        return detailCubeData.size();
    }

    public long calcPoint(Member[] currentMembers){
       return coordy.getCoord(currentMembers);
    }


}
