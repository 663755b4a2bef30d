/*
 * Keeps a per-thread map of named values; each thread gets its own empty HashMap on first access,
 * and no method here removes entries.
 */
package im.dart.boot.common.thread;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程变量
 */
public class ThreadLocalUtils {

    private static final ThreadLocal<Map<String, Object>> LOCAL = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, Object value) {
        LOCAL.get().put(key, value);
    }

    public static Object get(String key) {
        return LOCAL.get().get(key);
    }

}
