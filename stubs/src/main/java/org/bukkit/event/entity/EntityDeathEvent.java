// Stand-in for the Paper/Folia server API, not the server: an entity that died.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDeathEvent extends EntityEvent {

    public EntityDeathEvent(Entity entity) {
        super(entity);
    }
}
