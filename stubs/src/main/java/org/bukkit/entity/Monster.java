// Stand-in for the Paper/Folia server API, not the server: a hostile mob.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends Mob {

    public Monster(EntityType type, Location location) {
        super(type, location);
    }
}
