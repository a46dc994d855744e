// Stand-in for the Paper/Folia server API, not the server: an entity about to join a world.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntitySpawnEvent extends EntityEvent implements Cancellable {

    public EntitySpawnEvent(Entity entity) {
        super(entity);
    }
}
