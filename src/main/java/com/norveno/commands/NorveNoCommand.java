/*
 * Handles the norveno command and its tab completion for senders who hold the admin permission.
 * onCommand checks the permission, shows help when there are no arguments, and sends the first
 * argument, ignoring case, to the reload, status or info handler. Each handler fetches managers
 * from the plugin at call time rather than holding references, so the command relies on onEnable
 * having assigned all five. Reload rereads config.yml before asking each manager to reload, so the
 * managers read the new file contents rather than the old ones.
 */
package com.norveno.commands;

import com.norveno.NorveNo;
import com.norveno.managers.ChunkLimitManager;
import com.norveno.managers.HopperOptimizer;
import com.norveno.managers.ItemMergeManager;
import com.norveno.managers.MobAIThrottleManager;
import com.norveno.managers.RedstoneThrottleManager;

import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Tüm /norveno komutlarını yönetir.
 *
 * Kullanım:
 *   /fo reload  — config.yml'yi yeniden yükler
 *   /fo status  — tüm modüllerin anlık istatistiklerini gösterir
 *   /fo info    — eklenti ve modül açıklamasını gösterir
 */
public class NorveNoCommand implements CommandExecutor, TabCompleter {

    /**
     * This is the prefix for every chat line except the separator, and it uses legacy section-sign
     * color codes. The same code style appears in every message literal below.
     */
    private static final String PFX  = "§8[§6NorveNo§8] §r";
    /**
     * A single permission gates both command execution and tab completion.
     */
    private static final String PERM = "norveno.admin";

    private final NorveNo plugin;

    public NorveNoCommand(NorveNo plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------
    // CommandExecutor
    // ------------------------------------------------------------------

    @Override
    public boolean onCommand(@NotNull CommandSender sender,
                             @NotNull Command command,
                             @NotNull String label,
                             @NotNull String[] args) {

        // The permission is checked before anything else, so a sender without it sees neither help
        // nor the unknown-subcommand message.
        if (!sender.hasPermission(PERM)) {
            sender.sendMessage(PFX + "§cBu komutu kullanma yetkiniz yok.");
            return true;
        }

        // With no subcommand, help is shown instead of an error.
        if (args.length == 0) {
            sendHelp(sender, label);
            return true;
        }

        // Locale.ROOT keeps matching independent of the server's default locale. Under a Turkish
        // locale, for example, "INFO".toLowerCase() yields a dotless ı and would never match
        // "info".
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> handleReload(sender);
            case "status" -> handleStatus(sender);
            case "info"   -> handleInfo(sender);
            // The error echoes the typed label, so the hint shows the alias the sender actually
            // used.
            default -> sender.sendMessage(PFX + "§cBilinmeyen alt komut. §e/" + label + " <reload|status|info>");
        }

        // Returning true on every path means Bukkit never prints the plugin.yml usage text,
        // because each branch has already answered.
        return true;
    }

    // ------------------------------------------------------------------
    // Alt komut işleyicileri
    // ------------------------------------------------------------------

    private void handleReload(CommandSender sender) {
        // The file is reloaded first, because each manager's reload below runs after it and must
        // read the fresh configuration.
        plugin.reloadConfig();
        plugin.getMobAIThrottleManager().reload();
        plugin.getRedstoneThrottleManager().reload();
        plugin.getChunkLimitManager().reload();
        plugin.getHopperOptimizer().reload();
        // All five managers are reloaded here, including the two that onEnable never starts.
        plugin.getItemMergeManager().reload();
        sender.sendMessage(PFX + "§aYapılandırma yeniden yüklendi.");
    }

    /**
     * Every figure is read from the managers at the moment the command runs, so the output is a
     * live snapshot and nothing is cached between calls.
     */
    private void handleStatus(CommandSender sender) {
        MobAIThrottleManager   mobAI     = plugin.getMobAIThrottleManager();
        RedstoneThrottleManager redstone = plugin.getRedstoneThrottleManager();
        ChunkLimitManager      chunk     = plugin.getChunkLimitManager();
        HopperOptimizer        hopper    = plugin.getHopperOptimizer();
        ItemMergeManager       items     = plugin.getItemMergeManager();

        line(sender);
        sender.sendMessage(PFX + "§e      CANLI MODÜL DURUMU");
        line(sender);

        // --- Mob AI Throttling ---
        sender.sendMessage(PFX + badge(mobAI.isEnabled()) + " §6Mob AI Throttle");
        sender.sendMessage(PFX + "   §7Takip edilen entity : §f" + mobAI.getTrackedEntityCount());
        sender.sendMessage(PFX + "   §7Aktif oyuncu        : §f" + mobAI.getTrackedPlayerCount());
        // Throttled and frozen counts are taken separately with countByState, so each line shows
        // how many tracked entities are in that one state right now.
        sender.sendMessage(PFX + "   §7Throttled (şu an)   : §f" + mobAI.countByState(MobAIThrottleManager.ThrottleState.THROTTLED));
        sender.sendMessage(PFX + "   §7Frozen (şu an)      : §f" + mobAI.countByState(MobAIThrottleManager.ThrottleState.FROZEN));
        sender.sendMessage(PFX + "   §7Toplam freeze olayı : §f" + mobAI.getTotalFrozenEvents());

        // --- Redstone Limiter ---
        sender.sendMessage(PFX + badge(redstone.isEnabled()) + " §6Redstone Limiter");
        sender.sendMessage(PFX + "   §7Takip edilen konum  : §f" + redstone.getTrackedLocationCount());
        sender.sendMessage(PFX + "   §7Toplam throttle     : §f" + redstone.getTotalThrottledCount());
        // Maximum changes per second and cooldown are the manager's current settings as of its
        // last reload, not counters.
        sender.sendMessage(PFX + "   §7Maks değişim/sn     : §f" + redstone.getMaxChangesPerSecond());
        sender.sendMessage(PFX + "   §7Cooldown            : §f" + redstone.getCooldownMs() + " ms");

        // --- Chunk Limitleri ---
        sender.sendMessage(PFX + badge(chunk.isEnabled()) + " §6Chunk Limitleri");
        sender.sendMessage(PFX + "   §7Engellenen spawn    : §f" + chunk.getBlockedSpawns());
        sender.sendMessage(PFX + "   §7Engellenen yerleş.  : §f" + chunk.getBlockedPlacements());
        // All five chunk limits are joined into one line in the order hostile, passive, hopper,
        // item, xp.
        sender.sendMessage(PFX + "   §7Limitler            : §fhostile=" + chunk.getMaxHostile()
                + " passive=" + chunk.getMaxPassive()
                + " hopper=" + chunk.getMaxHoppers()
                + " item=" + chunk.getMaxItems()
                + " xp=" + chunk.getMaxXpOrbs());

        // --- Hopper Rate Limiter ---
        sender.sendMessage(PFX + badge(hopper.isEnabled()) + " §6Hopper Rate Limiter");
        sender.sendMessage(PFX + "   §7İşlenen transfer    : §f" + hopper.getTotalProcessed());
        sender.sendMessage(PFX + "   §7Atlanan transfer    : §f" + hopper.getTotalSkipped());
        // The "/ 50ms" in the label is fixed text. Only the number comes from the hopper
        // optimizer.
        sender.sendMessage(PFX + "   §7Maks / 50ms         : §f" + hopper.getMaxEventsPerWindow());

        // --- Item Merger ---
        sender.sendMessage(PFX + badge(items.isEnabled()) + " §6Dropped Item Merger");
        // The item merger reports one counter, so its section has a single line.
        sender.sendMessage(PFX + "   §7Toplam birleştirme  : §f" + items.getTotalMerged());

        line(sender);
    }

    private void handleInfo(CommandSender sender) {
        line(sender);
        // The version is read from the plugin description, so it follows plugin.yml.
        sender.sendMessage(PFX + "§eNorveNo §7v" + plugin.getDescription().getVersion());
        sender.sendMessage(PFX + "§7Yazar  : §fexampledev");
        sender.sendMessage(PFX + "§7Platform: §fFolia  |  API: 1.21");
        sender.sendMessage(PFX + "§7Modüller:");
        sender.sendMessage(PFX + "  §a✔ §fMob AI Throttling    §7— Uzak mob AI dondurma + pathfind iptali");
        sender.sendMessage(PFX + "  §a✔ §fRedstone Limiter     §7— Hızlı clock frenleme");
        sender.sendMessage(PFX + "  §a✔ §fChunk Limitleri      §7— Mob / Tile Entity / Item / XP tavanı");
        sender.sendMessage(PFX + "  §a✔ §fHopper Rate Limiter  §7— Global hopper transfer tavanı");
        sender.sendMessage(PFX + "  §a✔ §fDropped Item Merger  §7— Yığılabilir item birleştirme");
        // This line hardcodes the fo alias, unlike sendHelp, which echoes whatever label the
        // sender typed.
        sender.sendMessage(PFX + "§7Komutlar: §e/fo reload §7| §e/fo status §7| §e/fo info");
        sender.sendMessage(PFX + "§7İzinler : §e" + PERM);
        line(sender);
    }

    // ------------------------------------------------------------------
    // Yardım mesajı
    // ------------------------------------------------------------------

    private void sendHelp(CommandSender sender, String label) {
        // Help is framed by the same separator lines used by the status and info output.
        line(sender);
        sender.sendMessage(PFX + "§eKullanım:");
        // The label the sender actually typed, such as fo or norveno, is echoed back so the
        // help matches the alias in use.
        sender.sendMessage(PFX + "  §f/" + label + " reload  §7— config.yml'yi yeniden yükle");
        sender.sendMessage(PFX + "  §f/" + label + " status  §7— canlı modül istatistikleri");
        sender.sendMessage(PFX + "  §f/" + label + " info    §7— eklenti bilgisi");
        line(sender);
    }

    // ------------------------------------------------------------------
    // Tab tamamlama
    // ------------------------------------------------------------------

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender,
                                      @NotNull Command command,
                                      @NotNull String alias,
                                      @NotNull String[] args) {
        // Senders without the permission get an empty list, so the subcommands are not revealed to
        // them.
        if (!sender.hasPermission(PERM)) return List.of();
        if (args.length == 1) {
            // The typed prefix is lowercased with the root locale to match the lowercase
            // subcommand names. For example, "St" becomes "st" and matches only "status", while an
            // empty argument matches all three.
            String p = args[0].toLowerCase(Locale.ROOT);
            return List.of("reload", "status", "info").stream()
                    .filter(s -> s.startsWith(p))
                    .toList();
        }
        // Only the first argument has suggestions, and any later position gets an empty list.
        return List.of();
    }

    // ------------------------------------------------------------------
    // Yardımcı yöntemler
    // ------------------------------------------------------------------

    private void line(CommandSender sender) {
        // This separator is sent without PFX so that it spans the line on its own.
        sender.sendMessage("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    /**
     * This maps a module's enabled flag to a green or red tag that is placed before the module
     * name in the status output.
     */
    private String badge(boolean on) {
        return on ? "§a[AKTİF]" : "§c[KAPALI]";
    }
}
