// Stand-in for the Paper/Folia server API, not the server: the base of every event. Cancellable events expose the cancelled flag kept here.
package org.bukkit.event;

public abstract class Event {

    /**
     * Bukkit keeps this flag only on cancellable events.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
