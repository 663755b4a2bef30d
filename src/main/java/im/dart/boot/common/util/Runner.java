/*
 * Helpers that swallow failures: a sleep that gives up quietly on interruption and a runner that
 * turns any exception into null.
 */
package im.dart.boot.common.util;

import java.util.function.Supplier;

/**
 * 执行工具
 */
public class Runner {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can still see it; the sleep ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 执行，异常时为 null
     *
     * @param supplier 执行体
     * @return 结果
     */
    public static <T> T safeRun(Supplier<T> supplier) {
        try {
            return supplier.get();
        } catch (Exception e) {
            // Errors are not caught, only Exception and its subclasses.
            return null;
        }
    }

}
