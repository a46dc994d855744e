// Stand-in for the Paper/Folia server API, not the server: an event that a handler may cancel.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
