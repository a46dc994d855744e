// Stand-in for the Paper/Folia server API, not the server: a mob that lives in water.
package org.bukkit.entity;

import org.bukkit.Location;

public class WaterMob extends Mob {

    public WaterMob(EntityType type, Location location) {
        super(type, location);
    }
}
