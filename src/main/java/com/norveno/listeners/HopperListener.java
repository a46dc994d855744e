/*
 * Cancels inventory moves that start from a block inventory when HopperOptimizer's shared rate
 * limiter refuses them, except in ignored worlds.
 */
package com.norveno.listeners;

import com.norveno.NorveNo;
import com.norveno.managers.HopperOptimizer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.BlockInventoryHolder;

public class HopperListener implements Listener {

    private final NorveNo plugin;
    private final HopperOptimizer optimizer;

    public HopperListener(NorveNo plugin, HopperOptimizer optimizer) {
        this.plugin = plugin;
        this.optimizer = optimizer;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        // Moves whose source is not block-backed, such as entity inventories, pass untouched.
        if (!(event.getSource().getHolder() instanceof BlockInventoryHolder sourceBlock)) return;

        // Ignored world kontrolü
        String worldName = sourceBlock.getBlock().getWorld().getName();
        if (plugin.getConfig().getStringList("general.ignored-worlds").contains(worldName)) return;

        // The limiter's budget is one server-wide counter, not one per hopper, so busy hoppers
        // anywhere use up the same window.
        if (!optimizer.allowTransfer()) {
            event.setCancelled(true);
        }
    }
}
