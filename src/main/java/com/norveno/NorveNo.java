/*
 * Boots the plugin by writing the default config, building five managers, passing them to three
 * event listeners and to the command handler, and then starting three of those managers. Every
 * manager takes the plugin instance. The command handler fetches managers back through the
 * getters, so those getters return null until onEnable has assigned them. onDisable stops the
 * three started managers, each behind a null check, and the chunk limit and item merge managers
 * get neither a start nor a stop call.
 */
package com.norveno;

import com.norveno.commands.NorveNoCommand;
import com.norveno.listeners.EntityListener;
import com.norveno.listeners.HopperListener;
import com.norveno.listeners.RedstoneListener;
import com.norveno.managers.ChunkLimitManager;
import com.norveno.managers.HopperOptimizer;
import com.norveno.managers.ItemMergeManager;
import com.norveno.managers.MobAIThrottleManager;
import com.norveno.managers.RedstoneThrottleManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * NorveNo — Folia-uyumlu çiftlik/mob farm performans aracı.
 *
 * Mevcut modüller:
 *   1. Mob AI Throttling
 *   2. Redstone Clock Limiter
 *   3. Chunk başına mob / tile-entity / item / XP limitleri
 *   4. Hopper Rate Limiter
 *   5. Dropped Item Merger
 */
public final class NorveNo extends JavaPlugin {

    /**
     * These fields are assigned only in onEnable. They stay null before that, or if enabling
     * throws before reaching an assignment, which is the case the null checks in onDisable cover.
     */
    private MobAIThrottleManager  mobAIThrottleManager;
    private RedstoneThrottleManager redstoneThrottleManager;
    private ChunkLimitManager     chunkLimitManager;
    private HopperOptimizer       hopperOptimizer;
    private ItemMergeManager      itemMergeManager;

    @Override
    public void onEnable() {
        // This runs before any manager is constructed, so config.yml already exists on disk when
        // the managers are built.
        saveDefaultConfig();

        // --- Manager'ların oluşturulması ---
        mobAIThrottleManager   = new MobAIThrottleManager(this);
        redstoneThrottleManager = new RedstoneThrottleManager(this);
        chunkLimitManager      = new ChunkLimitManager(this);
        hopperOptimizer        = new HopperOptimizer(this);
        // The chunk limit and item merge managers are only constructed here. They are used through
        // the listeners and the command, and no start call follows for them.
        itemMergeManager       = new ItemMergeManager(this);

        // --- Dinleyicilerin kaydedilmesi ---
        getServer().getPluginManager().registerEvents(
            new EntityListener(this, mobAIThrottleManager, chunkLimitManager, itemMergeManager), this);
        // EntityListener, registered just above, is the one listener that shares three managers.
        // Each of the other two listeners gets a single manager.
        getServer().getPluginManager().registerEvents(
            new RedstoneListener(this, redstoneThrottleManager), this);
        getServer().getPluginManager().registerEvents(
            new HopperListener(this, hopperOptimizer), this);

        // --- Komutlar ---
        NorveNoCommand cmd = new NorveNoCommand(this);
        // The command named norveno must be declared in plugin.yml, since getCommand returns null
        // for an undeclared name.
        getCommand("norveno").setExecutor(cmd);
        // The same NorveNoCommand instance serves as both executor and tab completer, so both
        // paths apply the same permission check.
        getCommand("norveno").setTabCompleter(cmd);

        // --- Başlatma ---
        mobAIThrottleManager.start();
        // The mob AI, redstone and hopper managers are started here. They start after the listeners
        // are registered, once every manager exists.
        redstoneThrottleManager.start();
        hopperOptimizer.start();

        // This banner is logged only after all three start calls have returned, so it appears only
        // when enabling gets this far without an exception.
        getLogger().info("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        getLogger().info("  NorveNo  —  exampledev");
        getLogger().info("  Modüller:");
        getLogger().info("    ✔ Mob AI Throttling");
        getLogger().info("    ✔ Redstone Clock Limiter");
        getLogger().info("    ✔ Chunk / Tile Entity Limiti");
        getLogger().info("    ✔ Hopper Rate Limiter");
        getLogger().info("    ✔ Dropped Item Merger");
        getLogger().info("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }

    @Override
    public void onDisable() {
        // The null checks let disabling proceed when onEnable failed before a manager was
        // assigned.
        if (mobAIThrottleManager    != null) mobAIThrottleManager.stop();
        if (redstoneThrottleManager != null) redstoneThrottleManager.stop();
        // The hopper optimizer's window reset task, started in onEnable, is stopped here. The chunk
        // limit and item merge managers are not stopped.
        if (hopperOptimizer         != null) hopperOptimizer.stop();
        getLogger().info("[NorveNo] Devre dışı bırakıldı.");
    }

    // -------------------------------------------------------------------------
    // Getter'lar
    // -------------------------------------------------------------------------

    public MobAIThrottleManager   getMobAIThrottleManager()   { return mobAIThrottleManager; }
    /**
     * NorveNoCommand calls these getters on each use instead of caching them, so the returned
     * instances are always the ones created in onEnable.
     */
    public RedstoneThrottleManager getRedstoneThrottleManager() { return redstoneThrottleManager; }
    public ChunkLimitManager      getChunkLimitManager()      { return chunkLimitManager; }
    public HopperOptimizer        getHopperOptimizer()        { return hopperOptimizer; }
    public ItemMergeManager       getItemMergeManager()       { return itemMergeManager; }
}
