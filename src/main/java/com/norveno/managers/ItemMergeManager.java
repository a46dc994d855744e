/*
 * Drops the item's merge onto its own entity scheduler after merge-delay-ticks, which is never
 * below 1. When the delay ends, mergeNearby folds similar items from the same chunk into the
 * source stack until the stack is full. Exempt materials are skipped both when the merge is
 * scheduled and again when it runs, and reload rebuilds that set from the config.
 */
package com.norveno.managers;

import com.norveno.NorveNo;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * Merges a newly dropped item with similar items (same material and metadata) in its chunk after a delay.
 */
public class ItemMergeManager {

    private final NorveNo plugin;

    private boolean enabled;
    private long mergeDelayTicks;
    private Set<Material> exemptMaterials;

    // Birleşme sayacı
    private final AtomicLong totalMerged = new AtomicLong(0);

    public ItemMergeManager(NorveNo plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        FileConfiguration cfg = plugin.getConfig();
        this.enabled = cfg.getBoolean("item-merge.enabled", true);
        // Math.max turns 0 or a negative delay into 1 tick.
        this.mergeDelayTicks = Math.max(1, cfg.getLong("item-merge.merge-delay-ticks", 40L));
        this.exemptMaterials = new HashSet<>();

        for (String name : cfg.getStringList("item-merge.exempt-materials")) {
            try {
                // Names are upper-cased with the root locale, so "hopper" matches HOPPER. Unknown
                // names are logged and skipped, not fatal.
                exemptMaterials.add(Material.valueOf(name.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("[ItemMerge] Bilinmeyen material atlandı: " + name);
            }
        }
    }

    /**
     * Yeni düşen bir eşyayı gecikmeli olarak aynı chunk'taki
     * aynı material ve metadata'daki eşyalarla birleştirir.
     */
    public void scheduleItemMerge(Item item) {
        if (!enabled) return;
        if (item == null) return;

        // Exempt material kontrolü
        if (exemptMaterials.contains(item.getItemStack().getType())) return;

        // The retired callback is null, so nothing runs in place of the merge if the item's
        // scheduler is retired before the delay ends.
        item.getScheduler().runDelayed(plugin, task -> mergeNearby(item), null, mergeDelayTicks);
    }

    private void mergeNearby(Item source) {
        // During the delay the item may have been picked up, merged into another item or
        // despawned.
        if (!source.isValid()) return;

        Material type = source.getItemStack().getType();
        // The amount is tracked locally and written to the source only once, after the loop.
        int amount = source.getItemStack().getAmount();
        int maxStack = type.getMaxStackSize();

        // Chunk'ta kaynak item ile aynı tipteki ve metadata'daki EŞYALARI bul
        for (Entity nearby : source.getChunk().getEntities()) {
            if (!(nearby instanceof Item target)) continue;
            if (target.equals(source)) continue;
            if (!target.isValid()) continue;
            if (!target.getItemStack().isSimilar(source.getItemStack())) continue;
            // Checked again because a reload during the delay can add the source's material to the
            // exempt set.
            if (exemptMaterials.contains(type)) continue;

            int targetAmount = target.getItemStack().getAmount();

            // Kaynak yığın doluysa dur
            if (amount >= maxStack) break;

            int canAdd = maxStack - amount;
            // Example: with maxStack 64 and source 50, canAdd is 14. A target of 20 is cut to 6,
            // the source becomes 64 and the loop stops. A target of 10 is removed instead and the
            // source becomes 60.
            if (targetAmount > canAdd) {
                // Eksik kadar al
                amount = maxStack;
                target.getItemStack().setAmount(targetAmount - canAdd);
                totalMerged.incrementAndGet();
                break;
            } else {
                // Tamamını ekle ve hedefi sil
                amount += targetAmount;
                target.remove();
                // totalMerged counts merge steps, one per target, not item units.
                totalMerged.incrementAndGet();
            }
        }

        // The accumulated amount is written back only if the source still exists.
        if (source.isValid()) {
            source.getItemStack().setAmount(amount);
        }
    }

    public boolean isEnabled() { return enabled; }
    public long getTotalMerged() { return totalMerged.get(); }
}
