// Stand-in for the Paper/Folia server API, not the server: a player; an operator has every permission, others none.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {

    private final String name;
    private volatile boolean op;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    @Override public String getName() { return name; }
    public void setOp(boolean op) { this.op = op; }
    /**
     * Non-operators get no default permissions here, unlike Bukkit.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { getWorld().getServer().print("[to " + name + "] " + message); }
}
