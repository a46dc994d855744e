// Stand-in for the Paper/Folia server API, not the server: a dropped item about to join a world.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;

public class ItemSpawnEvent extends EntitySpawnEvent {

    public ItemSpawnEvent(Item item) {
        super(item);
    }

    @Override
    public Item getEntity() { return (Item) entity; }
}
