// Stand-in for the Paper/Folia server API, not the server: the state of a block that holds a block entity.
package org.bukkit.block;

public final class TileState extends BlockState {

    public TileState(Block block) {
        super(block);
    }
}
