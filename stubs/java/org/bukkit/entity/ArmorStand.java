// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    private boolean visible = true, marker, gravity = true, invulnerable;

    public ArmorStand(Location l) { super(l); }

    public void setVisible(boolean v) { visible = v; }
    public void setMarker(boolean m) { marker = m; }
    public void setGravity(boolean g) { gravity = g; }
    public void setInvulnerable(boolean i) { invulnerable = i; }

    @Override public String describe() { return "ArmorStand" + (visible ? "" : " invisible"); }
}
