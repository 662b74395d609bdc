package kd.epm.eb.business.examinev2.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One examine cache per model, loaded from the store on first use.
 */
public class ExamineCacheContext {

    private static final Map<Long, ExamineCache> CACHES = new ConcurrentHashMap<>(16);

    public static ExamineCache getOrCreate(Long modelId) {
        return CACHES.computeIfAbsent(modelId, ExamineCache::new);
    }

    /**
     * Drops every loaded model, so the next call loads again.
     */
    public static void clear() {
        CACHES.clear();
    }
}
