// Stand-in for the Paper/Folia server API, not the server: a task a scheduler runs.
package io.papermc.paper.threadedregions.scheduler;

/**
 * Paper's interface has more methods.
 */
public interface ScheduledTask {

    void cancel();
}
