// Stand-in for the Paper/Folia server API, not the server: a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
