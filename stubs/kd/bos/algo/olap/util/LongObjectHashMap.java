/*
 * Stand-in for the host platform's long-keyed map: netty-common's map under the platform's name.
 */
package kd.bos.algo.olap.util;

public class LongObjectHashMap<V> extends io.netty.util.collection.LongObjectHashMap<V> {
}
