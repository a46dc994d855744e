// Stand-in for the Paper/Folia server API, not the server: an entity in a world, with its own scheduler.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private final EntityScheduler scheduler = new EntityScheduler();
    private volatile Location location;
    private volatile boolean valid = true;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uniqueId; }
    public EntityType getType() { return type; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public Chunk getChunk() { return getWorld().getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4); }
    public boolean isValid() { return valid; }
    /**
     * Only clears the flag; Paper also despawns the entity.
     */
    public void remove() { valid = false; }
    public EntityScheduler getScheduler() { return scheduler; }

    /**
     * Always succeeds without an event; on Paper, teleporting a player fires a cancellable
     * PlayerTeleportEvent.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }
}
