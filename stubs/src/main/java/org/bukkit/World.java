// Stand-in for the Paper/Folia server API, not the server: a world that holds placed blocks and
// lets entities join through their spawn events.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

public final class World {

    private final Server server;
    private final String name;
    final Map<String, Block> blocks = new ConcurrentHashMap<>();

    World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }
    public Server getServer() { return server; }

    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }

    public Block getBlockAt(int x, int y, int z) {
        Block placed = blocks.get(x + "," + y + "," + z);
        return placed != null ? placed : new Block(this, x, y, z, Material.AIR);
    }

    /** Host side: a mob through CreatureSpawnEvent, anything else through EntitySpawnEvent; null when cancelled. */
    public Entity spawn(EntityType type, int x, int y, int z) {
        Entity entity = type.create(new Location(this, x, y, z));
        return join(entity instanceof Mob ? new CreatureSpawnEvent(entity) : new EntitySpawnEvent(entity));
    }

    /** Host side: a dropped item through ItemSpawnEvent; null when cancelled. */
    public Item dropItem(ItemStack stack, int x, int y, int z) {
        return (Item) join(new ItemSpawnEvent(new Item(new Location(this, x, y, z), stack)));
    }

    private Entity join(EntitySpawnEvent event) {
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        server.getEntities().add(event.getEntity());
        return event.getEntity();
    }

    /** Host side: the block stays only when its BlockPlaceEvent passes uncancelled. */
    public boolean placeBlock(Player player, Material type, int x, int y, int z) {
        BlockPlaceEvent event = new BlockPlaceEvent(new Block(this, x, y, z, type), player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        blocks.put(x + "," + y + "," + z, event.getBlock());
        return true;
    }
}
