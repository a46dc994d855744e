/*
 * Routes Paper entity, block and player events to the chunk-limit, item-merge and mob-AI managers.
 * Spawn and block-place handlers cancel the event when the chunk limit manager refuses it. Mobs
 * whose spawn is allowed are registered for AI tracking, and death, chunk unload and quit events
 * remove that tracking. Pathfinding is cancelled for throttled mobs and targeting for frozen ones,
 * as reported by the mob AI manager. Every handler except the death and quit handlers first skips
 * worlds listed under general.ignored-worlds.
 */
package com.norveno.listeners;

import com.destroystokyo.paper.event.entity.EntityPathfindEvent;
import com.norveno.NorveNo;
import com.norveno.managers.ChunkLimitManager;
import com.norveno.managers.ItemMergeManager;
import com.norveno.managers.MobAIThrottleManager;

import org.bukkit.Location;
import org.bukkit.block.TileState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class EntityListener implements Listener {

    private final NorveNo plugin;
    private final MobAIThrottleManager mobAI;
    private final ChunkLimitManager chunkLimits;
    private final ItemMergeManager itemMerge;

    public EntityListener(NorveNo plugin, MobAIThrottleManager mobAI, ChunkLimitManager chunkLimits, ItemMergeManager itemMerge) {
        this.plugin = plugin;
        this.mobAI = mobAI;
        this.chunkLimits = chunkLimits;
        this.itemMerge = itemMerge;
    }

    /**
     * 1. Chunk Limit: Mob spawn kontrolü.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (isIgnored(event.getEntity().getWorld().getName())) return;

        // The limit check runs before registration, so a refused spawn never becomes a tracked
        // mob. ignoreCancelled means spawns already cancelled elsewhere never reach this check.
        if (!chunkLimits.canSpawnEntity(event.getEntity().getChunk(), event.getEntity())) {
            event.setCancelled(true);
            return;
        }

        // Mob AI tracking'e ekle
        if (event.getEntity() instanceof Mob mob) {
            // Only Mob subtypes are tracked; other creatures can pass the limit check without
            // being registered.
            mobAI.registerEntity(mob);
        }
    }

    /**
     * 1. Chunk Limit: Item spawn kontrolü + 2. Item Merge zamanlaması.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        if (isIgnored(event.getEntity().getWorld().getName())) return;

        // Counts loose items already in the chunk. The merge is scheduled only for items that pass
        // this check.
        if (!chunkLimits.canSpawnItem(event.getEntity().getChunk())) {
            event.setCancelled(true);
            return;
        }

        // Otomatik item merge zamanla
        itemMerge.scheduleItemMerge(event.getEntity());
    }

    /**
     * 1. Chunk Limit: XP Orb spawn kontrolü.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntitySpawn(EntitySpawnEvent event) {
        // Only experience orbs are limited by this handler; every other entity type returns at
        // once.
        if (!(event.getEntity() instanceof ExperienceOrb)) return;
        if (isIgnored(event.getEntity().getWorld().getName())) return;

        if (!chunkLimits.canSpawnXpOrb(event.getEntity().getChunk())) {
            event.setCancelled(true);
        }
    }

    /**
     * 3. Mob AI Throttle: Ölüm olduğunda tracking temizle.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDeath(EntityDeathEvent event) {
        // No world check here, so mobs in ignored worlds are unregistered as well. MONITOR makes
        // this run after the other priorities have handled the event.
        if (event.getEntity() instanceof Mob mob) {
            mobAI.unregisterEntity(mob.getUniqueId(), mob);
        }
    }

    /**
     * ChunkUnload: Tracking temizle.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkUnload(ChunkUnloadEvent event) {
        if (isIgnored(event.getWorld().getName())) return;

        // Every mob in the unloading chunk is dropped from tracking, so entries do not outlive the
        // loaded entity.
        for (Entity e : event.getChunk().getEntities()) {
            if (e instanceof Mob mob) {
                mobAI.unregisterEntity(mob.getUniqueId(), mob);
            }
        }
    }

    /**
     * 3. Mob AI Throttle: Pathfinding'i kıs.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityPathfind(EntityPathfindEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (isIgnored(mob.getWorld().getName())) return;

        // Kısılmış mob'lar pathfinding yapamaz
        if (mobAI.isThrottled(mob.getUniqueId())) {
            // Pathfinding is blocked for throttled mobs, while targeting below is blocked only for
            // frozen ones. The two states are queried separately from the manager.
            event.setCancelled(true);
        }
    }

    /**
     * 3. Mob AI Throttle: Hedef belirlemeyi kıs.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityTarget(EntityTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (isIgnored(mob.getWorld().getName())) return;

        // Dondurulmuş mob'lar hedef belirleyemez
        if (mobAI.isFrozen(mob.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Block Place limiti.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (isIgnored(event.getBlock().getWorld().getName())) return;

        // Whether the block's state is a TileState decides if the general tile entity cap applies
        // to this placement.
        if (!chunkLimits.canPlaceBlock(event.getBlock().getChunk(), event.getBlock().getType(),
                event.getBlock().getState() instanceof TileState, event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /**
     * Oyuncu hareket ettiğinde cache güncelle.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Example: moving from x 10.2, z 5.9 to x 10.8, z 5.1 at the same y stays in one block, so
        // the check below returns before any world lookup.
        Location from = event.getFrom();
        Location to = event.getTo();

        // Sadece blok değiştiğinde cache'i güncelle
        if (from.getBlockX() == to.getBlockX() &&
            from.getBlockY() == to.getBlockY() &&
            from.getBlockZ() == to.getBlockZ()) return;

        Player p = event.getPlayer();
        if (isIgnored(p.getWorld().getName())) return;

        // The destination is sent, so the manager's cached position is where the player ends up.
        mobAI.updatePlayerPosition(p.getUniqueId(), to);
    }

    /**
     * Oyuncu çıkınca cache temizle.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // No world check, so the cached position is removed whichever world the player leaves
        // from.
        mobAI.removePlayer(event.getPlayer().getUniqueId());
    }

    private boolean isIgnored(String worldName) {
        // The list is read from the config on every call, so edits to ignored worlds take effect
        // once the loaded config changes.
        return plugin.getConfig().getStringList("general.ignored-worlds").contains(worldName);
    }
}
