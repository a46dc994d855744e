// Stand-in for the Paper/Folia server API, not the server: a few materials with their real stack sizes.
package org.bukkit;

public enum Material {
    AIR(64, false), STONE(64, false), COBBLESTONE(64, false), DIRT(64, false),
    HOPPER(64, true), CHEST(64, true), FURNACE(64, true), SPAWNER(64, true),
    ROTTEN_FLESH(64, false), BONE(64, false), ARROW(64, false),
    EGG(16, false), ENDER_PEARL(16, false), DIAMOND_SWORD(1, false);

    private final int maxStackSize;
    private final boolean blockEntity;

    Material(int maxStackSize, boolean blockEntity) {
        this.maxStackSize = maxStackSize;
        this.blockEntity = blockEntity;
    }

    public int getMaxStackSize() { return maxStackSize; }

    /** Host side: whether a block of this material holds a block entity (a chunk's tile entity). */
    public boolean isBlockEntity() { return blockEntity; }
}
