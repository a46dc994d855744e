// Stand-in for the Paper/Folia server API, not the server: an inventory holder that is a block, such as a hopper or a chest.
package org.bukkit.inventory;

import org.bukkit.block.Block;

public interface BlockInventoryHolder extends InventoryHolder {

    Block getBlock();
}
