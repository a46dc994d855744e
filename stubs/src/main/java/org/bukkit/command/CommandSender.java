// Stand-in for the Paper/Folia server API, not the server: whoever sends a command: the console or a player.
package org.bukkit.command;

public interface CommandSender {

    boolean hasPermission(String name);

    void sendMessage(String message);

    String getName();
}
