/*
 * Process-local, thread-safe key/value store for serializable values, held in a ConcurrentHashMap
 * until replaced or removed.
 */
package im.dart.boot.spring.web.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会话缓存，进程内存中，每个进程一份
 */
public class SessionCache {

    private static final Map<String, Serializable> CACHE = new ConcurrentHashMap<>();

    /**
     * 放入缓存，value 为 null 时删除
     *
     * @param key   key
     * @param value value
     */
    public static void put(String key, Serializable value) {
        // ConcurrentHashMap rejects null values, so null is mapped to a delete instead.
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T get(String key) {
        // The cast is unchecked: asking for the wrong type fails at the caller's assignment, not
        // here.
        return (T) CACHE.get(key);
    }

}
