// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.Objects;

import com.destroystokyo.paper.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    public PlayerProfile getPlayerProfile() { return profile; }
    public void setPlayerProfile(PlayerProfile p) { profile = p; }

    @Override protected ItemMeta fresh() { return new SkullMeta(); }
    @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(profile, ((SkullMeta) o).profile); }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), profile); }
}
