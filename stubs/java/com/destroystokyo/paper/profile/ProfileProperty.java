// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package com.destroystokyo.paper.profile;

import java.io.Serializable;
import java.util.Objects;

public class ProfileProperty implements Serializable {
    private final String name, value;

    /**
     * No null checks here; Paper rejects a null name or value.
     */
    public ProfileProperty(String name, String value) { this.name = name; this.value = value; }

    public String getName() { return name; }
    public String getValue() { return value; }

    @Override public boolean equals(Object o) { return o instanceof ProfileProperty p && p.name.equals(name) && Objects.equals(p.value, value); }
    @Override public int hashCode() { return Objects.hash(name, value); }
}
