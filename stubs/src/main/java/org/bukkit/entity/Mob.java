// Stand-in for the Paper/Folia server API, not the server: a creature with AI that can target others.
package org.bukkit.entity;

import org.bukkit.Location;

public class Mob extends Entity {

    private volatile boolean ai = true;
    private volatile Entity target;

    public Mob(EntityType type, Location location) {
        super(type, location);
    }

    public boolean hasAI() { return ai; }
    public void setAI(boolean ai) { this.ai = ai; }
    public void setTarget(Entity target) { this.target = target; }
}
