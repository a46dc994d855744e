// Stand-in for the Paper/Folia server API, not the server: an amount of one material, with a custom name as its
// only metadata.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;

public final class ItemStack {

    private final Material type;
    private int amount;
    private final String name;

    public ItemStack(Material type, int amount) {
        this(type, amount, null);
    }

    /** Host side: a stack whose metadata is a custom name, or none when name is null. */
    public ItemStack(Material type, int amount, String name) {
        this.type = type;
        this.amount = amount;
        this.name = name;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** Same material and metadata; the amounts may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(name, other.name);
    }
}
