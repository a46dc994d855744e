// Stand-in for the Paper/Folia server API, not the server: a mob about to join a world.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class CreatureSpawnEvent extends EntitySpawnEvent {

    public CreatureSpawnEvent(Entity entity) {
        super(entity);
    }
}
