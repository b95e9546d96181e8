/*
 * Keeps a list of lit smokers that have a dish on top, plus a repeating task that advances each
 * one. While the smoker's type matches the dish, the task draws a flame ring and cooks one raw
 * slot every ovenTime ticks. Once no raw slot is left, it burns a random slot every 2 × ovenTime
 * ticks. Lighting with flint and steel or coal adds a DataOven record, a shovel or water bucket
 * removes it, and a clock reads its progress. The constructor must run first, since it fills the
 * recipe map that DataOven relies on and sets the plugin the task is scheduled with.
 */
package norneTro.oven;

import norneTro.Configs;
import norneTro.dish.Dish;
import norneTro.dray.Dray;
import norneTro.dray.DrayRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Oven {
    public static Plugin plugin;

    /**
     * Maps each raw item type to the item the smoker turns it into; it decides both which dish
     * slots count as raw when an oven is lit and what a cooked slot becomes.
     */
    static Map<Material, Material> smokerRecipes = new HashMap<>();
    /**
     * One record per lit smoker, found by comparing block locations; the task, isOven, getTime and
     * destroyOvenDish all scan it in order.
     */
    public static List<DataOven> ovens = new ArrayList<>();
    private static BukkitRunnable task;


    /**
     * Sets the shared plugin before startTask is called, because the timer is scheduled with it.
     */
    public Oven(Plugin pl){
        Oven.plugin = pl;

        smokerRecipes.put(Material.PORKCHOP, Material.COOKED_PORKCHOP);
        smokerRecipes.put(Material.BEEF, Material.COOKED_BEEF);
        smokerRecipes.put(Material.CHICKEN, Material.COOKED_CHICKEN);
        smokerRecipes.put(Material.MUTTON, Material.COOKED_MUTTON);
        smokerRecipes.put(Material.RABBIT, Material.COOKED_RABBIT);
        smokerRecipes.put(Material.SALMON, Material.COOKED_SALMON);
        smokerRecipes.put(Material.COD, Material.COOKED_COD);
        smokerRecipes.put(Material.POTATO, Material.BAKED_POTATO);
        smokerRecipes.put(Material.KELP, Material.DRIED_KELP);
        startTask();

    }
    /**
     * Schedules the loop to run every 2 server ticks starting at once, which is why each pass adds
     * 2 to time and sumtime, so both count ticks.
     */
    public static void startTask(){
        task = new BukkitRunnable() {
            Random random = new Random();
            @Override
            public void run() {

                // Flames are drawn for every record, even when the oven type does not match the
                // dish and nothing cooks.
                for (int i = 0; i < ovens.size(); i++) {
                    DataOven oven = ovens.get(i);
                    oven.time+=2;
                    oven.sumtime+=2;
                    Block block = oven.block;

                    // Centre of the block's top, 1.1 above its base corner plus half a block in x
                    // and z, used as the centre of the flame ring.
                    double centerX = block.getLocation().getX() + 0.5;
                    double centerY = block.getLocation().getY() + 1.1;
                    double centerZ = block.getLocation().getZ() + 0.5;
                    int particleCount = 20;
                    double radius = 0.45;

                    for (int ii = 0; ii < particleCount; ii++) {
                        // 20 points spaced 2π/20 = 18 degrees apart on a circle of radius 0.45
                        // around that centre.
                        double angle = 2 * Math.PI * ii / particleCount;
                        double x = centerX + radius * Math.cos(angle);
                        double z = centerZ + radius * Math.sin(angle);

                        block.getWorld().spawnParticle(Particle.FLAME, x, centerY, z, 1, 0, 0, 0, 0);
                    }

                    // A dish only cooks in the oven type it asks for, 1 from flint and steel or 2
                    // from coal; on a mismatch time still grows but no cook or burn step runs.
                    if(oven.bi.drayType.ovenType!=oven.type){
                        continue;
                    }

                    // time counts ticks since the last cook or burn step; with ovenTime 100 a step
                    // can happen on every 50th pass.
                    if(!(oven.time>=oven.bi.drayType.ovenTime)){
                        continue;
                    }
                    //cook stage
                    if(!oven.indexes.isEmpty()) {
                        // Resetting here limits cooking to one step per ovenTime ticks, and while
                        // raw slots remain time never reaches twice ovenTime, so nothing can burn
                        // yet.
                        oven.time=0;
                        int randomIndex = random.nextInt(oven.indexes.size());
                        int itemIndex = oven.indexes.get(randomIndex);

//                      cook
                        if(!oven.indexes.isEmpty()) {
                            // Generate a random index within the range of available indexes
                            randomIndex = random.nextInt(oven.indexes.size());
                            // Get the block index at the random index
                             itemIndex = oven.indexes.get(randomIndex);

                            // The chosen index leaves the list only when its slot still holds a
                            // raw recipe item, which is then replaced by one cooked item.
                            ItemStack item = oven.bi.items[itemIndex];
                                if(item != null) {
                                    if(smokerRecipes.containsKey(item.getType())) {
                                        Material cooked = smokerRecipes.get(item.getType());
                                        oven.bi.items[itemIndex] = new ItemStack(cooked);
                                        // Remove the processed index from the list
                                        oven.indexes.remove(randomIndex);
                                    }
                            }

                        }
                        // The dish is re-rendered after each cook step so the shown items follow
                        // the array.
                        DrayRender.updateBlockRender(oven.bi);
                        DrayRender.refreshBlock(oven.bi.block);



                    }
                    // With no raw slot left, time keeps growing; for example ovenTime 100 gives
                    // the first burn 200 ticks after the last cook, then one every 200 ticks.
                    if(oven.time>=oven.bi.drayType.ovenTime*2){
                        oven.burning = 1;
                    }
                    // burning is set and cleared in the same run, so it acts as a one-shot flag for
                    // this pass.
                    if(oven.burning==1) {
                        oven.burning = 0;
                        oven.block.getLocation().add(0.5, 1.1, 0.5);
                        // Large smoke 1.5 above the block marks each burn step.
                        oven.block.getWorld().spawnParticle(Particle.LARGE_SMOKE, oven.block.getLocation().add(0.5, 1.5, 0.5), 40, 0.45, 0, 0.3, 0.1);
                        //burn cycle
                        if(oven.time>=oven.bi.drayType.ovenTime) {
                            oven.time=0;
                            // Any slot may burn, cooked or not; blocks and player heads become
                            // polished blackstone, other items coal. An empty (null) slot does
                            // not burn, and that burn step does nothing.
                            int randomIndex = random.nextInt((oven.bi.items.length));
                            if(oven.bi.items[randomIndex]==null)continue;
                            Material slotType = oven.bi.items[randomIndex].getType();
                            Material burnt;
                            if(slotType.isBlock()||slotType==Material.PLAYER_HEAD) {
                                burnt = Material.POLISHED_BLACKSTONE;
                                oven.bi.items[randomIndex] = new ItemStack(burnt);
                            }else{
                                burnt = Material.COAL;
                                oven.bi.items[randomIndex] = new ItemStack(burnt);
                            }

                        }

                    }


                }

            }
        };task.runTaskTimer(plugin, 0L, 2L);
    }
    /**
     * Linear scan comparing the block's location with each record's; true as soon as one matches.
     */
    public static boolean isOven(Block block){
        for(DataOven oven:ovens){
            if(oven.block.getLocation().equals(block.getLocation())) {
                return true;
            }
        }
        return false;
    }
    public static void getTime(Block block, Player player){

        for (DataOven oven : ovens) {
            if(oven.block.getLocation().equals(block.getLocation())) {

                // An empty list shows the done message and returns, which also keeps a zero
                // sizeIndexes out of the percent division.
                if(oven.indexes.isEmpty()){
                    Configs.sendMiniActionMessage(player, "ovenMessageDone", Map.of());

                    return;
                }
                // Remaining time assumes each raw slot still needs a full ovenTime: 3 slots with
                // ovenTime 400 give 1200 ticks, 60 seconds, shown as 1 min 0 sec.
                int remainsMIN = oven.indexes.size() * oven.bi.drayType.ovenTime / 20/60;
                int remainsSEC =  oven.indexes.size() * oven.bi.drayType.ovenTime / 20 % 60;
                // Percent compares total ticks since lighting with the original raw count times
                // ovenTime; 300 ticks out of 3 × 400 gives 25.
                int percent = (oven.sumtime * 100)/(oven.sizeIndexes * oven.bi.drayType.ovenTime);
                Configs.sendMiniActionMessage(player, "ovenMessageTime", Map.of("min",remainsMIN,"sec",remainsSEC,"percent",percent));
                player.playSound(player.getLocation(), Sound.BLOCK_CAMPFIRE_CRACKLE, 1, 1);

            }
        }
    }

    /**
     * Cancels the timer; task is only set once startTask has run.
     */
    public static void stopTask() {
        task.cancel();
    }


    /**
     * State of one lit smoker: its block, the dish items it cooks, and counters that the task
     * advances.
     */
    public static class DataOven {
        /**
         * 1 when lit with flint and steel, 2 with coal; compared with the dish's required oven
         * type.
         */
        public int type;

        public int burning = 0;

        public Dray.BlockItems bi;

        public int time = 0;
        /**
         * Slots of bi.items that held a raw recipe item at lighting; cook steps remove entries
         * until it is empty.
         */
        public List<Integer> indexes;
        /**
         * Raw count at lighting, kept fixed as the progress denominator.
         */
        public int sizeIndexes;

        /**
         * Ticks since lighting, never reset, unlike time.
         */
        public int sumtime = 0;

        public Block block;
        public DataOven(int type, Dray.BlockItems bi, Block block){
            this.type = type;
            this.bi = bi;
            // Relies on smokerRecipes, so the Oven constructor must already have filled it.
            this.indexes = loadIndexes(bi);
            this.block = block;
            this.sizeIndexes = indexes.size();
        }

    }

    /**
     * Acts only on a right click at a smoker with a dish block directly above it; the item's
     * position in allowed chooses between lighting and putting out.
     */
    public static void newOvenDish(ItemStack item, Block block, Player pl, PlayerInteractEvent event){
        List<Material> allowed = List.of(
                Material.FLINT_AND_STEEL,
                Material.COAL,
                Material.WOODEN_SHOVEL,
                Material.STONE_SHOVEL,
                Material.IRON_SHOVEL,
                Material.GOLDEN_SHOVEL,
                Material.DIAMOND_SHOVEL,
                Material.NETHERITE_SHOVEL,
                Material.WATER_BUCKET
                );
        if(item==null) return;
        if(!allowed.contains(item.getType())) return;
        if(block==null)return;
        if(block.getType()!=Material.SMOKER)return;
        Block dishBlock = pl.getWorld().getBlockAt(block.getLocation().add(0,1,0));
        if(!Dish.isDish(dishBlock))return;
        // Index 0 is flint and steel and 1 is coal, which light; 2 onward put the fire out.
        int index = allowed.indexOf(item.getType());
        // shovels and water bucket put the fire out
        if(index > 1) {
            // Putting out does not cancel the event, so the item's normal use still goes ahead.
            destroyOvenDish(block);
            return;
        }
        int type;
        if (item.getType()==Material.FLINT_AND_STEEL){
            type = 1;
        } else type=2;
        // Cancelled before the duplicate check, so flint and steel or coal used on a lit smoker
        // has no effect in the world either.
        event.setCancelled(true);

        // A smoker already lit keeps its one record; lighting it again changes nothing.
        if(isOven(block)) return;
        DataOven oven  = new DataOven(type,Dish.getDish(dishBlock),block);
        for(Player p : block.getWorld().getPlayers()){
            // Players within 15 blocks straight-line distance hear the smoker being lit.
            if(p.getLocation().distance(block.getLocation())<=15){
                p.playSound(p.getLocation(), Sound.BLOCK_CAMPFIRE_CRACKLE, 1, 1);
            }
        }

        ovens.add(oven);
    }
    /**
     * Removes the first record at that location; the return right after the remove stops the
     * for-each from going on over the changed list.
     */
    public static void destroyOvenDish(Block block){
        for(DataOven oven:ovens){
            if(oven.block.getLocation().equals(block.getLocation())) {
                Oven.ovens.remove(oven);
                oven.bi.parseTasteParticle();
                // Players inside a 15-block box around the smoker hear it go out, a cube here
                // rather than the sphere used when lighting.
                for(Entity entity : block.getLocation().getWorld().getNearbyEntities(block.getLocation(),15,15,15)){
                    if(entity instanceof Player pl) {
                        pl.playSound(pl.getLocation(),  Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                    }
                }
                return;
            }
        }

    }

    /**
     * Collects the slots whose item is non-null and has a recipe; items [beef, null, stone, cod]
     * give [0, 3].
     */
    private static List<Integer> loadIndexes(Dray.BlockItems bi) {
        List<Integer> indexes = new ArrayList<>();
        for(int i=0; i < bi.items.length; i++) {
            if(bi.items[i]==null||!smokerRecipes.containsKey(bi.items[i].getType()))continue;
            indexes.add(i);
        }
        return indexes;
    }
}
