// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.inventory.MerchantRecipe;

public class Villager extends Entity {
    private List<MerchantRecipe> recipes = new ArrayList<>();

    public Villager(Location l) { super(l); }

    public List<MerchantRecipe> getRecipes() { return new ArrayList<>(recipes); }
    public void setRecipes(List<MerchantRecipe> r) { recipes = new ArrayList<>(r); }
}
