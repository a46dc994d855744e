// Stand-in for the Paper/Folia server API, not the server: a 16x16 column of a world (block coordinate >> 4).
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

/**
 * No equals or hashCode: two objects for one column are unequal here, while Paper's chunks are
 * equal by world and coordinates.
 */
public final class Chunk {

    private final World world;
    private final int x, z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
    public World getWorld() { return world; }

    public Entity[] getEntities() {
        return world.getServer().getEntities().stream()
                .filter(e -> e.isValid() && holds(e.getWorld(), e.getLocation().getBlockX(), e.getLocation().getBlockZ()))
                .toArray(Entity[]::new);
    }

    public BlockState[] getTileEntities() {
        return world.blocks.values().stream()
                .filter(b -> b.getType().isBlockEntity() && holds(b.getWorld(), b.getX(), b.getZ()))
                .map(Block::getState)
                .toArray(BlockState[]::new);
    }

    private boolean holds(World w, int blockX, int blockZ) {
        return w == world && blockX >> 4 == x && blockZ >> 4 == z;
    }
}
