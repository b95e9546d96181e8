// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package com.destroystokyo.paper.profile;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * In Paper, PlayerProfile is an interface obtained from Bukkit.createProfile; here it is a plain
 * class.
 */
public class PlayerProfile implements Serializable {
    private final UUID id;
    private final String name;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    public PlayerProfile(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public Set<ProfileProperty> getProperties() { return properties; }

    public void setProperty(ProfileProperty p) {
        properties.removeIf(x -> x.getName().equals(p.getName()));
        properties.add(p);
    }

    @Override public boolean equals(Object o) { return o instanceof PlayerProfile p && Objects.equals(p.id, id) && Objects.equals(p.name, name) && p.properties.equals(properties); }
    @Override public int hashCode() { return Objects.hash(id, name, properties); }
}
