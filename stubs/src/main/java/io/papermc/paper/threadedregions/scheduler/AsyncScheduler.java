// Stand-in for the Paper/Folia server API, not the server: runs tasks off the ticking thread, on real timers.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public final class AsyncScheduler {

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "async-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    private static final class Task implements ScheduledTask {
        volatile Future<?> future;

        @Override
        public void cancel() { future.cancel(false); }
    }

    /**
     * Ignores the plugin argument; Paper cancels a plugin's async tasks when it is disabled, but
     * here they stop only at shutdown.
     */
    public ScheduledTask runNow(JavaPlugin plugin, Consumer<ScheduledTask> task) {
        Task scheduled = new Task();
        scheduled.future = executor.submit(() -> task.accept(scheduled));
        return scheduled;
    }

    public ScheduledTask runAtFixedRate(JavaPlugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        Task scheduled = new Task();
        scheduled.future = executor.scheduleAtFixedRate(() -> task.accept(scheduled), initialDelay, period, unit);
        return scheduled;
    }

    /** Host side: stops every task when the server stops. */
    public void shutdown() { executor.shutdownNow(); }
}
