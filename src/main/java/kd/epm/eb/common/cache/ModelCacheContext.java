package kd.epm.eb.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.epm.eb.common.cache.impl.ModelCacheHelper;

/**
 * One model cache per model, loaded from the store on first use.
 */
public class ModelCacheContext {

    private static final Map<Long, IModelCacheHelper> CACHES = new ConcurrentHashMap<>(16);

    public static IModelCacheHelper getOrCreate(Long modelId) {
        return CACHES.computeIfAbsent(modelId, ModelCacheHelper::new);
    }

    /**
     * Drops every loaded model, so the next call loads again.
     */
    public static void clear() {
        CACHES.clear();
    }
}
