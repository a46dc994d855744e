// Stand-in console for the Paper/Folia server, not the server: it enables the plug-in as a server
// would, then plays the server's and the players' part from one typed line each, until `stop`.
package standin;

import com.destroystokyo.paper.event.entity.EntityPathfindEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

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
import org.bukkit.inventory.ItemStack;

public final class Console {

    private final Server server = new Server(new File("."), System.out::println);

    public static void main(String[] args) throws Exception {
        Console console = new Console();
        console.server.enablePlugin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                console.run(console.server.getConsoleSender(), line.stripLeading());
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("error: missing arguments: " + line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        console.server.shutdown();
    }

    private void run(CommandSender sender, String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "player" -> joinOrMove(w[1], new Location(server.getWorld(w[2]), i(w[3]), i(w[4]), i(w[5])));
            case "op" -> player(w[1]).setOp(true);
            case "quit" -> {
                Player player = player(w[1]);
                call(new PlayerQuitEvent(player));
                player.remove();
            }
            case "spawn" -> report(server.getWorld(w[2]).spawn(EntityType.valueOf(w[1].toUpperCase(Locale.ROOT)), i(w[3]), i(w[4]), i(w[5])));
            case "drop" -> report(server.getWorld(w[3]).dropItem(
                    new ItemStack(Material.valueOf(w[1].toUpperCase(Locale.ROOT)), i(w[2]), w.length > 7 ? w[7] : null),
                    i(w[4]), i(w[5]), i(w[6])));
            case "kill" -> {
                Entity entity = entity(w[1]);
                call(new EntityDeathEvent(entity));
                entity.remove();
            }
            case "pathfind" -> outcome(new EntityPathfindEvent(entity(w[1])), "allowed");
            case "target" -> outcome(new EntityTargetEvent(entity(w[1]), player(w[2])), "allowed");
            case "place" -> {
                Player player = player(w[1]);
                boolean placed = player.getWorld().placeBlock(player, Material.valueOf(w[2].toUpperCase(Locale.ROOT)), i(w[3]), i(w[4]), i(w[5]));
                System.out.println(placed ? "placed" : "cancelled");
            }
            case "redstone" -> {
                BlockRedstoneEvent event = new BlockRedstoneEvent(block(w), i(w[5]), i(w[6]));
                call(event);
                System.out.println("current " + event.getNewCurrent());
            }
            case "hopper" -> {
                Block block = block(w);
                outcome(new InventoryMoveItemEvent(new Inventory((BlockInventoryHolder) () -> block)), "moved");
            }
            case "unload" -> call(new ChunkUnloadEvent(server.getWorld(w[1]).getChunkAt(i(w[2]), i(w[3]))));
            case "tick" -> server.tick(i(w[1]));
            case "list" -> server.getEntities().stream().filter(Entity::isValid).forEach(e -> System.out.println(describe(e)));
            case "tab" -> System.out.println(server.tabComplete(sender, line.split("\\s+", 2)[1]));
            case "as" -> run(player(w[1]), line.split("\\s+", 3)[2]);
            default -> server.dispatchCommand(sender, line);
        }
    }

    /** Joins the player there the first time; later moves the player there through PlayerMoveEvent. */
    private void joinOrMove(String name, Location to) {
        Player player = find(name);
        if (player == null) {
            // Joining fires no event, though a real server fires PlayerJoinEvent when a player
            // joins.
            server.getEntities().add(new Player(name, to));
            return;
        }
        server.movePlayer(player, to);
    }

    private Player find(String name) {
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    private Player player(String name) {
        Player player = find(name);
        if (player == null) throw new IllegalArgumentException("unknown player " + name);
        return player;
    }

    private Entity entity(String id) {
        return server.getEntities().stream().filter(e -> e.isValid() && e.getEntityId() == i(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown entity " + id));
    }

    private Block block(String[] w) {
        return server.getWorld(w[1]).getBlockAt(i(w[2]), i(w[3]), i(w[4]));
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private void outcome(Event event, String passed) {
        call(event);
        System.out.println(event.isCancelled() ? "cancelled" : passed);
    }

    private void report(Entity entity) {
        System.out.println(entity == null ? "cancelled" : "spawned #" + entity.getEntityId());
    }

    private static String describe(Entity e) {
        Location l = e.getLocation();
        String text = "#" + e.getEntityId() + " " + e.getType() + " " + e.getWorld().getName()
                + " " + l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ();
        if (e instanceof Player p) text += " " + p.getName();
        if (e instanceof Mob mob) text += mob.hasAI() ? " AI on" : " AI off";
        if (e instanceof Item item) text += " " + item.getItemStack().getType() + " x" + item.getItemStack().getAmount();
        return text;
    }

    private static int i(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + number);
        }
    }
}
