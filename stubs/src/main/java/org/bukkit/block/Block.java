// Stand-in for the Paper/Folia server API, not the server: a block at a position, of one material.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;

public final class Block {

    private final World world;
    private final int x, y, z;
    private final Material type;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }
    public BlockState getState() { return type.isBlockEntity() ? new TileState(this) : new BlockState(this); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
}
