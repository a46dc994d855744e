// Stand-in for the Paper/Folia server API, not the server: the state of a block.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Material getType() { return block.getType(); }
}
