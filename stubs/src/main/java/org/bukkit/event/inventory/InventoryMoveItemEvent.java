// Stand-in for the Paper/Folia server API, not the server: an item about to move from one inventory to another, as a hopper moves it.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryMoveItemEvent extends Event implements Cancellable {

    private final Inventory source;

    public InventoryMoveItemEvent(Inventory source) {
        this.source = source;
    }

    public Inventory getSource() { return source; }
}
