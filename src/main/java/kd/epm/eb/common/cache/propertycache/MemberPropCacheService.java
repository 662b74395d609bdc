/*
 * Keeps one MemberPropCache per model id for the life of the process; computeIfAbsent creates it
 * on the first request, and later calls return that same object.
 */
package kd.epm.eb.common.cache.propertycache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;

public class MemberPropCacheService {

    private static final Map<Long, MemberPropCache> CACHES = new ConcurrentHashMap<>(16);

    public static MemberPropCache getOrCreate(Long modelId) {
        return CACHES.computeIfAbsent(modelId, MemberPropCache::new);
    }
}
