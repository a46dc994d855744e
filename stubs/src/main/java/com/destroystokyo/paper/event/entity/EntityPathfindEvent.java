// Stand-in for the Paper/Folia server API, not the server: a mob about to find a path.
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.entity.EntityEvent;

public class EntityPathfindEvent extends EntityEvent implements Cancellable {

    /**
     * Takes only the entity. Paper's event also carries the path's location and target.
     */
    public EntityPathfindEvent(Entity entity) {
        super(entity);
    }
}
