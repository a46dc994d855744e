// Stand-in for the Paper/Folia server API, not the server: the state of a block that holds a block entity.
package org.bukkit.block;

import org.bukkit.Material;

public final class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Material getType() { return block.getType(); }
}
