/*
 * Holds a block's redstone current at its old value whenever RedstoneThrottleManager reports that
 * the block's position should be throttled, outside ignored worlds.
 */
package com.norveno.listeners;

import com.norveno.NorveNo;
import com.norveno.managers.RedstoneThrottleManager;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

public class RedstoneListener implements Listener {

    private final NorveNo plugin;
    private final RedstoneThrottleManager throttle;

    public RedstoneListener(NorveNo plugin, RedstoneThrottleManager throttle) {
        this.plugin = plugin;
        this.throttle = throttle;
    }

    /**
     * There is no ignoreCancelled here; the throttle works by rewriting the new current rather
     * than by cancelling the event.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockRedstone(BlockRedstoneEvent event) {
        Block block = event.getBlock();

        // Yok sayılan dünyaları atla
        if (isIgnoredWorld(block.getWorld().getName())) return;

        // Akım değişmiyorsa yapılacak bir şey yok
        if (event.getOldCurrent() == event.getNewCurrent()) return;

        // Reached only for real changes in current. The position is identified by world name and
        // block coordinates.
        if (throttle.shouldThrottle(block.getWorld().getName(), block.getX(), block.getY(), block.getZ())) {
            // Sinyali aynı değerde bırak
            event.setNewCurrent(event.getOldCurrent());
        }
    }

    private boolean isIgnoredWorld(String worldName) {
        return plugin.getConfig().getStringList("general.ignored-worlds").contains(worldName);
    }
}
