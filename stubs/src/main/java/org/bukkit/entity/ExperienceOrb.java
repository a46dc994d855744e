// Stand-in for the Paper/Folia server API, not the server: an experience orb.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb extends Entity {

    public ExperienceOrb(EntityType type, Location location) {
        super(type, location);
    }
}
