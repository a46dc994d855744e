// Stand-in for the Paper/Folia server API, not the server: an inventory and its holder.
package org.bukkit.inventory;

public final class Inventory {

    private final InventoryHolder holder;

    public Inventory(InventoryHolder holder) {
        this.holder = holder;
    }

    public InventoryHolder getHolder() { return holder; }
}
