/*
 * Because the worker thread is a daemon, it does not keep the JVM from exiting, and tasks still
 * queued at exit never run.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the canvas tasks one after another on a thread of its own, off the event thread.
 */
public final class TaskQueue {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });

    static void submit(Runnable task) {
        executor.execute(task);
    }
}
