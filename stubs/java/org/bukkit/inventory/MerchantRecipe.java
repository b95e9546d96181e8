// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe {
    private final ItemStack result;
    private final int maxUses;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public MerchantRecipe(ItemStack result, int maxUses) { this.result = result; this.maxUses = maxUses; }

    public ItemStack getResult() { return result; }
    public int getMaxUses() { return maxUses; }
    public void addIngredient(ItemStack s) { ingredients.add(s.clone()); }
    public List<ItemStack> getIngredients() { return new ArrayList<>(ingredients); }
}
