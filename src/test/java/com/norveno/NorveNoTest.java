/*
 * Runs NorveNo end to end inside the Server class: each test gets a fresh temporary root, enable
 * loads the plug-in from plugin.yml, and disable shuts it down. Tests reach the plug-in only the
 * way a server would: events go through call, time through server.tick, commands through command
 * and tabComplete, and config edits through configure, which rewrites config.yml and then runs
 * /norveno reload. Every line the server prints lands in out. That includes log records and lines
 * starting "[to name] ", which told and awaitTold search.
 */
package com.norveno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.destroystokyo.paper.event.entity.EntityPathfindEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** NorveNo enabled in the stand-in server, driven by events, ticks and command lines as a server would. */
class NorveNoTest {

    /**
     * JUnit gives each test method its own directory, so every enable starts from a newly written
     * config.yml and no configure edit carries over into the next test.
     */
    @TempDir
    Path root;

    /**
     * Lines may still arrive while a test reads out, as awaitTold's polling expects. Iterating a
     * synchronized list needs its lock, which told takes.
     */
    private final List<String> out = Collections.synchronizedList(new ArrayList<>());
    private Server server;
    private NorveNo plugin;
    private World world;

    @BeforeEach
    void enable() throws Exception {
        server = new Server(root.toFile(), out::add);
        // The cast holds only while plugin.yml names NorveNo as its main class.
        plugin = (NorveNo) server.enablePlugin();
        // Worlds are made on first use, so "farm" in ignoredWorldsAreLeftAlone comes from the same
        // call.
        world = server.getWorld("world");
    }

    @AfterEach
    void disable() {
        // Server.shutdown has no guard, so tests that already called it run onDisable a second
        // time here.
        server.shutdown();
    }

    @Test
    void enablesWithItsConfigManagersCommandsAndListenersThenDisables() {
        assertTrue(Files.exists(root.resolve("plugins/NorveNo/config.yml")));
        Stream.of(plugin.getMobAIThrottleManager(), plugin.getRedstoneThrottleManager(), plugin.getChunkLimitManager(),
                plugin.getHopperOptimizer(), plugin.getItemMergeManager()).forEach(m -> assertNotNull(m));
        // enablePlugin binds the name and each alias to one PluginCommand object, so assertSame
        // passes only if plugin.yml lists fo as an alias of norveno.
        assertSame(server.getPluginCommand("norveno"), server.getPluginCommand("fo"));

        world.spawn(EntityType.ZOMBIE, 0, 64, 0);
        call(new BlockRedstoneEvent(world.getBlockAt(1, 64, 1), 0, 15));
        call(move(world.getBlockAt(2, 64, 2)));
        // No tick has run yet, so the zombie is counted from its spawn event alone.
        assertEquals(1, plugin.getMobAIThrottleManager().getTrackedEntityCount());
        assertEquals(1, plugin.getRedstoneThrottleManager().getTrackedLocationCount());
        assertEquals(1, plugin.getHopperOptimizer().getTotalProcessed());

        server.shutdown();
        assertEquals(0, plugin.getMobAIThrottleManager().getTrackedEntityCount());
        // The logger's handler adds "[INFO] [NorveNo] "; the second "[NorveNo]" is part of the
        // message itself.
        assertTrue(out.contains("[INFO] [NorveNo] [NorveNo] Devre dışı bırakıldı."));
    }

    @Test
    void commandsAnswerAnAdminUnderEitherLabel() {
        Player admin = join("ada", true, 0, 0);

        // With no subcommand, the admin gets a help listing that includes each subcommand's usage.
        command(admin, "norveno");
        assertTrue(told("ada", "/norveno reload"));
        command(admin, "fo");
        assertTrue(told("ada", "/fo status"));
        command(admin, "norveno status");
        for (String module : List.of("Mob AI Throttle", "Redstone Limiter", "Chunk Limitleri", "Hopper Rate Limiter", "Dropped Item Merger")) {
            assertTrue(told("ada", "§a[AKTİF] §6" + module), module);
        }
        command(admin, "fo info");
        assertTrue(told("ada", "§eNorveNo §7v1.0.0"));
        assertTrue(told("ada", "İzinler : §enorveno.admin"));
        // "norveno re" splits into ["norveno", "re"], so only completions starting with "re"
        // remain.
        assertEquals(List.of("reload"), server.tabComplete(admin, "norveno re"));
        // The trailing space yields an empty last argument (split with limit -1), which every
        // subcommand matches, in this order.
        assertEquals(List.of("reload", "status", "info"), server.tabComplete(admin, "fo "));
    }

    @Test
    void commandsRefuseOthersAndUnknownSubcommands() {
        Player guest = join("bob", false, 0, 0);
        command(guest, "norveno status");
        assertTrue(told("bob", "Bu komutu kullanma yetkiniz yok."));
        assertFalse(told("bob", "Mob AI Throttle"));
        // Without the permission, completion is empty as well.
        assertEquals(List.of(), server.tabComplete(guest, "norveno "));

        // The console holds every permission, so the refusal comes from the unknown subcommand.
        // Console messages print with no "[to ...]" prefix, hence endsWith on out.
        command(server.getConsoleSender(), "fo purge");
        assertTrue(out.stream().anyMatch(l -> l.endsWith("§cBilinmeyen alt komut. §e/fo <reload|status|info>")));
    }

    @Test
    void reloadAppliesTheEditedConfigToEveryManager() throws Exception {
        // The regex matches the key at any indentation, so every line keyed exactly "enabled" is
        // switched off at once.
        configure("enabled", "false");
        assertFalse(plugin.getMobAIThrottleManager().isEnabled());
        assertFalse(plugin.getRedstoneThrottleManager().isEnabled());
        assertFalse(plugin.getChunkLimitManager().isEnabled());
        assertFalse(plugin.getHopperOptimizer().isEnabled());
        assertFalse(plugin.getItemMergeManager().isEnabled());
        assertTrue(out.stream().anyMatch(l -> l.endsWith("Yapılandırma yeniden yüklendi.")));
    }

    @Test
    void mobAiIsFrozenFarAwayThrottledMidwayAndActiveNearby() {
        Player player = join("ada", false, 0, 0);
        // The move fires PlayerMoveEvent, which lets the plug-in see the player at x = 1.
        server.movePlayer(player, new Location(world, 1, 64, 0));
        // Measured from the player at x = 1, the zombies are 199 and 69 blocks away and the cow is
        // 9.
        Mob far = (Mob) world.spawn(EntityType.ZOMBIE, 200, 64, 0);
        Mob midway = (Mob) world.spawn(EntityType.ZOMBIE, 70, 64, 0);
        Mob near = (Mob) world.spawn(EntityType.COW, 10, 64, 0);

        // Two ticks let the mobs' scheduled tasks come due.
        server.tick(2);
        assertFalse(far.hasAI());
        assertTrue(midway.hasAI());
        assertTrue(near.hasAI());
        // The midway mob keeps its AI but cannot pathfind, while the near one can.
        assertTrue(call(new EntityPathfindEvent(midway)).isCancelled());
        assertFalse(call(new EntityPathfindEvent(near)).isCancelled());
        // Only the frozen mob is kept from targeting.
        assertTrue(call(new EntityTargetEvent(far, player)).isCancelled());
        assertFalse(call(new EntityTargetEvent(midway, player)).isCancelled());

        server.shutdown();
        // Disabling gives frozen mobs their AI back.
        assertTrue(far.hasAI());
    }

    @Test
    void mobAiTrackingEndsOnDeathUnloadExemptionAndQuit() throws Exception {
        configure("exempt-types", "[cow]");
        Player player = join("ada", false, 0, 0);
        server.movePlayer(player, new Location(world, 1, 64, 0));
        Mob killed = (Mob) world.spawn(EntityType.ZOMBIE, 200, 64, 0);
        // Both mobs are 201 blocks from the player, so both are frozen after the ticks.
        Mob unloaded = (Mob) world.spawn(EntityType.SKELETON, -200, 64, 0);
        server.tick(2);

        call(new EntityDeathEvent(killed));
        // Death restores AI and ends tracking.
        assertTrue(killed.hasAI());
        call(new ChunkUnloadEvent(unloaded.getChunk()));
        assertTrue(unloaded.hasAI());
        // The cow is far away but exempt, so the count shows all three mobs untracked.
        world.spawn(EntityType.COW, 300, 64, 0);
        assertEquals(0, plugin.getMobAIThrottleManager().getTrackedEntityCount());

        call(new PlayerQuitEvent(player));
        assertEquals(0, plugin.getMobAIThrottleManager().getTrackedPlayerCount());
    }

    @Test
    void redstoneClockIsHeldPastTheRateUntilTheCooldownPasses() throws Exception {
        Block clock = world.getBlockAt(0, 64, 0);
        for (int i = 0; i < 10; i++) {
            // With the default config, ten changes at one block pass with their current intact.
            assertEquals(15, call(new BlockRedstoneEvent(clock, 0, 15)).getNewCurrent());
        }
        // The eleventh is held by forcing its new current to 0.
        assertEquals(0, call(new BlockRedstoneEvent(clock, 0, 15)).getNewCurrent());
        // Counting is per block, so a block elsewhere still passes.
        assertEquals(15, call(new BlockRedstoneEvent(world.getBlockAt(5, 64, 0), 0, 15)).getNewCurrent());

        // Waiting past one second lets the held block through again.
        Thread.sleep(1100);
        assertEquals(15, call(new BlockRedstoneEvent(clock, 0, 15)).getNewCurrent());
    }

    @Test
    void chunkSpawnCapsCancelEachKindButOtherMobs() throws Exception {
        configure("max-hostile-per-chunk", "1", "max-passive-per-chunk", "1", "max-water-per-chunk", "1",
                "max-items-per-chunk", "1", "max-xp-orbs-per-chunk", "1");
        for (EntityType type : List.of(EntityType.ZOMBIE, EntityType.COW, EntityType.SQUID, EntityType.EXPERIENCE_ORB)) {
            assertNotNull(world.spawn(type, 1, 64, 1), type.name());
            // Coordinates 1 and 2 both fall in chunk 0,0 (2 >> 4 = 0), so the second of each kind
            // exceeds its cap of 1.
            assertNull(world.spawn(type, 2, 64, 2), type.name());
        }
        assertNotNull(world.dropItem(new ItemStack(Material.STONE, 1), 1, 64, 1));
        assertNull(world.dropItem(new ItemStack(Material.STONE, 1), 2, 64, 2));
        // 5 blocked spawns = four entity types + one dropped item.
        assertEquals(5, plugin.getChunkLimitManager().getBlockedSpawns());

        // 40 >> 4 = 2, so this zombie is counted in chunk 2,2.
        assertNotNull(world.spawn(EntityType.ZOMBIE, 40, 64, 40));
        // Villagers count under none of the capped kinds, so two fit in chunk 0,0.
        assertNotNull(world.spawn(EntityType.VILLAGER, 1, 64, 1));
        assertNotNull(world.spawn(EntityType.VILLAGER, 2, 64, 2));
    }

    @Test
    void chunkPlacementCapsCancelAndNotify() throws Exception {
        configure("max-hoppers-per-chunk", "1", "max-spawners-per-chunk", "1", "max-tile-entities-per-chunk", "3");
        // The builder joins first, so the admin warning task has passed it by once the admin has the warning.
        Player builder = join("bob", false, 0, 0);
        join("ada", true, 0, 0);

        assertTrue(world.placeBlock(builder, Material.HOPPER, 0, 64, 0));
        // The hopper cap is full after one.
        assertFalse(world.placeBlock(builder, Material.HOPPER, 1, 64, 0));
        assertTrue(world.placeBlock(builder, Material.SPAWNER, 2, 64, 0));
        assertFalse(world.placeBlock(builder, Material.SPAWNER, 3, 64, 0));
        // Hopper, spawner and chest are all block entities, so the chest is the third and the one
        // at x = 5 would be the fourth; stone holds no block entity and passes.
        assertTrue(world.placeBlock(builder, Material.CHEST, 4, 64, 0));
        assertFalse(world.placeBlock(builder, Material.CHEST, 5, 64, 0));
        assertTrue(world.placeBlock(builder, Material.STONE, 5, 64, 0));
        // Blocked: the hopper at x = 1, the spawner at x = 3 and the chest at x = 5.
        assertEquals(3, plugin.getChunkLimitManager().getBlockedPlacements());
        awaitTold("ada", "Tile Entity limiti (3) §flimiti aşıldı — chunk §e0,0 §7(world)");
        // By default the builder is told nothing.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[to bob]")));

        configure("notify-on-block", "true");
        assertFalse(world.placeBlock(builder, Material.HOPPER, 6, 64, 0));
        // The message names the hopper cap, though the tile entity cap is full too.
        assertTrue(told("bob", "§c[NorveNo] §fBu chunk'ta Hopper limiti (1) aşıldı."));
    }

    @Test
    void hopperMovesPastTheWindowQuotaAreSkippedUntilTheNextWindow() throws Exception {
        configure("max-events-per-50ms", "3");
        Block hopper = world.getBlockAt(0, 64, 0);
        // The window also resets on a 50 ms timer, so a burst that straddled a reset is tried again.
        List<Boolean> cancelled = List.of();
        // Each attempt waits 60 ms so a fresh window opens, then fires four moves; it retries up
        // to five times until the pattern is three passes and one skip.
        for (int attempt = 0; attempt < 5 && !cancelled.equals(List.of(false, false, false, true)); attempt++) {
            Thread.sleep(60);
            cancelled = Stream.generate(() -> call(move(hopper)).isCancelled()).limit(4).toList();
        }
        assertEquals(List.of(false, false, false, true), cancelled);
        // Failed attempts may already have added skips, so only at least one is checked.
        assertTrue(plugin.getHopperOptimizer().getTotalSkipped() >= 1);

        long processed = plugin.getHopperOptimizer().getTotalProcessed();
        // A holder that is no block is neither cancelled nor counted.
        assertFalse(call(new InventoryMoveItemEvent(new Inventory(new InventoryHolder() {}))).isCancelled());
        assertEquals(processed, plugin.getHopperOptimizer().getTotalProcessed());

        // After another 60 ms the window is fresh and the move passes.
        Thread.sleep(60);
        assertFalse(call(move(hopper)).isCancelled());
    }

    @Test
    void droppedItemsMergeIntoTheSourceUpToItsStackSize() throws Exception {
        configure("exempt-materials", "[bone]");
        Item source = world.dropItem(new ItemStack(Material.EGG, 10), 0, 64, 0);
        Item bone = world.dropItem(new ItemStack(Material.BONE, 3), 0, 64, 0);
        // Twenty ticks pass before the other drops, so the source has already had its own ticks by
        // then.
        server.tick(20);
        Item named = world.dropItem(new ItemStack(Material.EGG, 3, "Kırık"), 3, 64, 3);
        Item whole = world.dropItem(new ItemStack(Material.EGG, 3), 1, 64, 1);
        Item part = world.dropItem(new ItemStack(Material.EGG, 10), 2, 64, 2);
        Item otherBone = world.dropItem(new ItemStack(Material.BONE, 3), 3, 64, 3);

        // Nineteen ticks after the later drops nothing has merged; the twentieth merges them.
        server.tick(19);
        assertEquals(10, source.getItemStack().getAmount());
        server.tick(1);
        // Eggs stack to 16: source 10 + whole 3 = 13, then part gives 3 to reach 16 and keeps 10 -
        // 3 = 7.
        assertEquals(16, source.getItemStack().getAmount());
        assertFalse(whole.isValid());
        assertEquals(7, part.getItemStack().getAmount());
        // The named egg does not match the plain ones and stays apart.
        assertEquals(3, named.getItemStack().getAmount());
        // Two merges: whole and part.
        assertEquals(2, plugin.getItemMergeManager().getTotalMerged());
        assertEquals(3, bone.getItemStack().getAmount());
        // Bone is exempt, so neither bone stack merges.
        assertEquals(3, otherBone.getItemStack().getAmount());
    }

    @Test
    void ignoredWorldsAreLeftAlone() throws Exception {
        // The zero caps make every limit trip in "world" on its first event, so any pass in farm
        // comes from the world being ignored.
        configure("ignored-worlds", "[farm]", "max-hostile-per-chunk", "0", "max-hoppers-per-chunk", "0",
                "max-changes-per-second", "0", "max-events-per-50ms", "0");
        World farm = server.getWorld("farm");
        Player builder = join("bob", false, 0, 0);
        builder.teleport(new Location(farm, 0, 64, 0));

        assertNull(world.spawn(EntityType.ZOMBIE, 0, 64, 0));
        assertNotNull(farm.spawn(EntityType.ZOMBIE, 0, 64, 0));
        // The zombie in world was cancelled and the one in farm is not tracked.
        assertEquals(0, plugin.getMobAIThrottleManager().getTrackedEntityCount());
        assertTrue(farm.placeBlock(builder, Material.HOPPER, 0, 64, 0));
        assertEquals(0, call(new BlockRedstoneEvent(world.getBlockAt(0, 64, 0), 0, 15)).getNewCurrent());
        assertEquals(15, call(new BlockRedstoneEvent(farm.getBlockAt(0, 64, 0), 0, 15)).getNewCurrent());
        assertTrue(call(move(world.getBlockAt(0, 64, 0))).isCancelled());
        assertFalse(call(move(farm.getBlockAt(0, 64, 0))).isCancelled());
    }

    private Player join(String name, boolean op, int x, int z) {
        // No join event is fired; the player simply becomes part of getOnlinePlayers and
        // getEntities.
        Player player = new Player(name, new Location(world, x, 64, z));
        player.setOp(op);
        server.getEntities().add(player);
        return player;
    }

    private InventoryMoveItemEvent move(Block source) {
        // The lambda implements BlockInventoryHolder, so the inventory belongs to the given block,
        // even an air block from getBlockAt.
        return new InventoryMoveItemEvent(new Inventory((BlockInventoryHolder) () -> source));
    }

    /**
     * Returns the same event, so a test can read its cancelled flag or changed current after the
     * listeners ran.
     */
    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void command(CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
    }

    /** Sets each key's value in plugins/NorveNo/config.yml, then runs /norveno reload. */
    private void configure(String... keysAndValues) throws Exception {
        Path file = root.resolve("plugins/NorveNo/config.yml");
        String yaml = Files.readString(file);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Each key is matched on its own line at any depth and its whole value is replaced. A
            // key absent from the file leaves the YAML unchanged.
            yaml = yaml.replaceAll("(?m)^(\\s*" + keysAndValues[i] + "):.*$", "$1: " + keysAndValues[i + 1]);
        }
        Files.writeString(file, yaml);
        // Reloads from the console, which holds every permission.
        command(server.getConsoleSender(), "norveno reload");
    }

    private boolean told(String name, String text) {
        synchronized (out) {
            // Matches only lines sent to that player, by their "[to name] " prefix.
            return out.stream().anyMatch(l -> l.startsWith("[to " + name + "] ") && l.contains(text));
        }
    }

    private void awaitTold(String name, String text) throws InterruptedException {
        // Polls up to 100 times at 20 ms (about 2 s) for messages that tasks send later.
        for (int i = 0; i < 100 && !told(name, text); i++) Thread.sleep(20);
        assertTrue(told(name, text), text);
    }
}
