// Stand-in for the Paper/Folia server API, not the server: runs an entity's tasks on the server ticks that the server advances; a removed entity's tasks
// no longer run.
package io.papermc.paper.threadedregions.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public final class EntityScheduler {

    private static final class Task implements ScheduledTask {
        final Consumer<ScheduledTask> body;
        final long period;
        long wait;
        volatile boolean cancelled;

        Task(Consumer<ScheduledTask> body, long delay, long period) {
            this.body = body;
            this.wait = delay;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }
    }

    private final List<Task> tasks = new CopyOnWriteArrayList<>();

    /**
     * retired never runs here. Paper runs it when the entity is removed first.
     */
    public ScheduledTask runAtFixedRate(JavaPlugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                        long initialDelayTicks, long periodTicks) {
        return add(new Task(task, initialDelayTicks, periodTicks));
    }

    public ScheduledTask runDelayed(JavaPlugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        return add(new Task(task, delayTicks, 0));
    }

    private Task add(Task task) {
        tasks.add(task);
        return task;
    }

    /** Host side: one server tick for this entity, running the tasks that fall due. */
    public void tick() {
        for (Task task : tasks) {
            if (!task.cancelled && --task.wait <= 0) {
                task.body.accept(task);
                if (task.period > 0) task.wait = task.period; else task.cancel();
            }
            if (task.cancelled) tasks.remove(task);
        }
    }
}
