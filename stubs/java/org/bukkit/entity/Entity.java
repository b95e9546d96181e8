// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.entity.TeleportFlag;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** An entity that can be spawned, moved with its passengers, and removed. */
public class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private Location location;
    private boolean dead, persistent = true;
    private final PersistentDataContainer pdc = new PersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(Location location) { this.location = location.clone(); }

    public int getEntityId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /** A vehicle with passengers is not moved unless they are retained; then they move along. */
    public boolean teleport(Location l, TeleportFlag... flags) {
        if (!passengers.isEmpty() && !List.of(flags).contains(TeleportFlag.EntityState.RETAIN_PASSENGERS)) return false;
        double dx = l.getX() - location.getX(), dy = l.getY() - location.getY(), dz = l.getZ() - location.getZ();
        location = l.clone();
        for (Entity p : passengers) p.teleport(p.getLocation().add(dx, dy, dz), flags);
        return true;
    }

    /**
     * A removed passenger stays in its vehicle's passenger list here; the server dismounts it.
     */
    public void remove() {
        dead = true;
        for (Entity p : new ArrayList<>(passengers)) p.vehicle = null;
        passengers.clear();
        getWorld().removeEntity(this);
    }

    public boolean isDead() { return dead; }
    public boolean isValid() { return !dead; }
    public void setPersistent(boolean p) { persistent = p; }
    public boolean isPersistent() { return persistent; }
    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    public boolean addPassenger(Entity e) {
        passengers.add(e);
        e.vehicle = this;
        return true;
    }

    public Entity getVehicle() { return vehicle; }

    /** The line the console's "entities" prints. */
    public String describe() { return getClass().getSimpleName(); }
}
