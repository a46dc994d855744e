/*
 * Answers whether a mob, item, XP orb or block placement may go ahead in a chunk. It counts the
 * chunk's current entities or tile entities on every call, with no cache. A count at or above its
 * cap refuses the action, increments one of two atomic counters and can broadcast a warning to
 * online holders of norveno.admin. The constructor calls reload, so the caps are filled before any
 * check runs. While disabled, every check returns true.
 */
package com.norveno.managers;

import com.norveno.NorveNo;

import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.WaterMob;

public class ChunkLimitManager {

    private final NorveNo plugin;

    private boolean enabled;
    private int maxHostile;
    private int maxPassive;
    private int maxWater;
    private int maxHoppers;
    private int maxSpawners;
    private int maxTileEntities;
    private int maxItems;
    private int maxXpOrbs;
    private boolean notifyOnBlock;
    private boolean notifyAdmin;

    // İstatistikler (thread-safe)
    private final AtomicLong blockedSpawns = new AtomicLong(0);
    /**
     * Counts refused block placements. blockedSpawns covers refused mobs, items and XP orbs
     * together.
     */
    private final AtomicLong blockedPlacements = new AtomicLong(0);

    public ChunkLimitManager(NorveNo plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Each key falls back to its default when missing. For example, without
     * chunk-limits.max-items-per-chunk the item cap is 64.
     */
    public void reload() {
        FileConfiguration cfg = plugin.getConfig();
        this.enabled = cfg.getBoolean("chunk-limits.enabled", true);
        this.maxHostile = cfg.getInt("chunk-limits.max-hostile-per-chunk", 50);
        this.maxPassive = cfg.getInt("chunk-limits.max-passive-per-chunk", 30);
        this.maxWater = cfg.getInt("chunk-limits.max-water-per-chunk", 15);
        this.maxHoppers = cfg.getInt("chunk-limits.max-hoppers-per-chunk", 24);
        this.maxSpawners = cfg.getInt("chunk-limits.max-spawners-per-chunk", 16);
        this.maxTileEntities = cfg.getInt("chunk-limits.max-tile-entities-per-chunk", 192);
        this.maxItems = cfg.getInt("chunk-limits.max-items-per-chunk", 64);
        this.maxXpOrbs = cfg.getInt("chunk-limits.max-xp-orbs-per-chunk", 32);
        this.notifyOnBlock = cfg.getBoolean("chunk-limits.notify-on-block", false);
        this.notifyAdmin = cfg.getBoolean("chunk-limits.notify-admin", true);
    }

    /**
     * Bir mob spawnlanmak istendiğinde limit kontrolü yapar.
     * true = spawn <b>izinli</b>, false = <b>engelle</b>.
     */
    public boolean canSpawnEntity(Chunk chunk, Entity entity) {
        if (!enabled) return true;

        // The first matching branch decides. An entity that is not a Monster, WaterMob or Animals
        // instance is always allowed.
        if (entity instanceof Monster) {
            // The comparison uses >=, so with the default cap of 50 a chunk already holding 50
            // monsters refuses the next one.
            if (count(chunk, "hostile") >= maxHostile) {
                blockedSpawns.incrementAndGet();
                warnAdmin("Düşman mob", chunk, maxHostile);
                return false;
            }
        } else if (entity instanceof WaterMob) {
            if (count(chunk, "water") >= maxWater) {
                blockedSpawns.incrementAndGet();
                warnAdmin("Su modu", chunk, maxWater);
                return false;
            }
        } else if (entity instanceof Animals) {
            if (count(chunk, "passive") >= maxPassive) {
                blockedSpawns.incrementAndGet();
                warnAdmin("Pasif mob", chunk, maxPassive);
                return false;
            }
        }

        return true;
    }

    /**
     * Bir eşyanın spawnlanmasını izinli mi kontrol et.
     */
    public boolean canSpawnItem(Chunk chunk) {
        if (!enabled) return true;
        // Item and orb refusals only increment the counter; they send no admin warning.
        if (count(chunk, "item") >= maxItems) {
            blockedSpawns.incrementAndGet();
            return false;
        }
        return true;
    }

    /**
     * XP orb spawnlanmasını izinli mi kontrol et.
     */
    public boolean canSpawnXpOrb(Chunk chunk) {
        if (!enabled) return true;
        if (count(chunk, "xp") >= maxXpOrbs) {
            blockedSpawns.incrementAndGet();
            return false;
        }
        return true;
    }

    /**
     * Block yerleştirme limiti. tileEntity: the placed block holds a tile entity, so the general
     * tile entity limit applies to it.
     */
    public boolean canPlaceBlock(Chunk chunk, Material material, boolean tileEntity, Player placer) {
        if (!enabled) return true;

        boolean blocked = false;
        String reason = null;

        // Hoppers and spawners each have their own cap first, then the general tile entity cap
        // applies if nothing has blocked yet.
        if (material == Material.HOPPER) {
            if (countTE(chunk, Material.HOPPER) >= maxHoppers) {
                blocked = true;
                reason = "Hopper limiti (" + maxHoppers + ")";
            }
        } else if (material == Material.SPAWNER) {
            if (countTE(chunk, Material.SPAWNER) >= maxSpawners) {
                blocked = true;
                reason = "Spawner limiti (" + maxSpawners + ")";
            }
        }

        // Genel tile entity limiti
        if (!blocked && tileEntity && chunk.getTileEntities().length >= maxTileEntities) {
            blocked = true;
            reason = "Tile Entity limiti (" + maxTileEntities + ")";
        }

        if (blocked) {
            blockedPlacements.incrementAndGet();
            // The reason text already includes the cap number, so the limit argument is passed as
            // 0.
            warnAdmin(reason, chunk, 0);
            if (notifyOnBlock && placer != null) {
                // The placing player is told only when notify-on-block is enabled and a player is
                // present.
                placer.sendMessage("§c[NorveNo] §fBu chunk'ta " + reason + " aşıldı.");
            }
        }

        return !blocked;
    }

    /**
     * Scans every entity in the chunk once per call. A category string other than the five labels
     * counts nothing and returns 0.
     */
    private int count(Chunk chunk, String category) {
        int n = 0;
        for (Entity e : chunk.getEntities()) {
            switch (category) {
                case "hostile" -> { if (e instanceof Monster) n++; }
                case "passive" -> { if (e instanceof Animals) n++; }
                case "water"   -> { if (e instanceof WaterMob) n++; }
                case "item"    -> { if (e instanceof Item) n++; }
                case "xp"      -> { if (e instanceof ExperienceOrb) n++; }
            }
        }
        return n;
    }

    /**
     * Counts only the chunk's tile entities whose block type matches, so ordinary blocks of that
     * material are not included.
     */
    private int countTE(Chunk chunk, Material material) {
        int n = 0;
        for (BlockState te : chunk.getTileEntities()) {
            if (te.getType() == material) n++;
        }
        return n;
    }

    /**
     * The message is built on the calling thread and sent from the async scheduler. Every refused
     * action sends a fresh warning, so repeated refusals repeat it.
     */
    private void warnAdmin(String category, Chunk chunk, int limit) {
        if (!notifyAdmin) return;
        String msg = "§c[NorveNo] §e" + category + " §flimiti aşıldı — chunk §e"
                + chunk.getX() + "," + chunk.getZ() + " §7(" + chunk.getWorld().getName() + ")";
        // Adminlere bildir
        plugin.getServer().getAsyncScheduler().runNow(plugin, t -> {
            plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> p.hasPermission("norveno.admin"))
                .forEach(p -> p.sendMessage(msg));
        });
    }

    public boolean isEnabled() { return enabled; }
    public long getBlockedSpawns() { return blockedSpawns.get(); }
    public long getBlockedPlacements() { return blockedPlacements.get(); }
    public int getMaxHostile() { return maxHostile; }
    public int getMaxPassive() { return maxPassive; }
    public int getMaxHoppers() { return maxHoppers; }
    public int getMaxSpawners() { return maxSpawners; }
    public int getMaxTileEntities() { return maxTileEntities; }
    public int getMaxItems() { return maxItems; }
    public int getMaxXpOrbs() { return maxXpOrbs; }
}
