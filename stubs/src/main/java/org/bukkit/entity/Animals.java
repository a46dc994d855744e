// Stand-in for the Paper/Folia server API, not the server: a passive mob.
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends Mob {

    public Animals(EntityType type, Location location) {
        super(type, location);
    }
}
