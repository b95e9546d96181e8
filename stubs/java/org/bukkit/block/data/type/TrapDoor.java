// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class TrapDoor extends BlockData {
    private boolean open;

    public TrapDoor(Material m) { super(m); }

    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
}
