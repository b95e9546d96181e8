// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.block;

public enum BlockFace {
    /**
     * Bukkit also has SELF and diagonal faces.
     */
    UP(0, 1, 0), DOWN(0, -1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), EAST(1, 0, 0), WEST(-1, 0, 0);

    private final int modX, modY, modZ;

    BlockFace(int x, int y, int z) { modX = x; modY = y; modZ = z; }

    public int getModX() { return modX; }
    public int getModY() { return modY; }
    public int getModZ() { return modZ; }
}
