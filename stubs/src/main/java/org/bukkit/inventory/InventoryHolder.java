// Stand-in for the Paper/Folia server API, not the server: what an inventory belongs to.
package org.bukkit.inventory;

public interface InventoryHolder {
}
