/*
 * Runs tasks on one shared cached thread pool whose threads are daemons named dart-system, created
 * on demand and reused when idle.
 */
package im.dart.boot.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程执行
 */
public class ThreadLocalExtendUtils {

    // 共用的后台线程池，不阻塞请求，也不阻止进程退出
    private static final ExecutorService SYSTEM_EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "dart-system");
        thread.setDaemon(true);
        return thread;
    });

    public static void executeForSystemExecutor(Runnable runnable) {
        // Returns at once; an exception thrown by the task does not reach the caller.
        SYSTEM_EXECUTOR.execute(runnable);
    }

}
