// Stand-in for the Paper/Folia server API, not the server: a handful of entity types and the class each spawns as.
package org.bukkit.entity;

import java.util.function.BiFunction;

import org.bukkit.Location;

public enum EntityType {
    ZOMBIE(Monster::new), SKELETON(Monster::new), CREEPER(Monster::new), SPIDER(Monster::new),
    COW(Animals::new), PIG(Animals::new), SHEEP(Animals::new), CHICKEN(Animals::new),
    SQUID(WaterMob::new), COD(WaterMob::new),
    VILLAGER(Mob::new),
    EXPERIENCE_ORB(ExperienceOrb::new),
    ITEM(null), PLAYER(null);

    private final BiFunction<EntityType, Location, Entity> factory;

    EntityType(BiFunction<EntityType, Location, Entity> factory) {
        this.factory = factory;
    }

    /** Host side: a new entity of this type; items and players come into a world another way. */
    public Entity create(Location location) {
        if (factory == null) throw new IllegalArgumentException(this + " is not spawnable");
        return factory.apply(this, location);
    }
}
