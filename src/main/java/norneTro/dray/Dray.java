/*
 * Tracks trays placed on blocks. A static registry of BlockItems pairs each block with a tray type
 * and an array of slot items, and the lookup methods find a tray by scanning that registry.
 * addItem fills the first free slot and dropItem gives back one unit from the last filled slot.
 * craftingItem either packs the contents into a single tagged result item or unpacks such an item.
 * destroyDray, destroyDray2 and cleanupAfterTypeChange throw contents into the world, and
 * DrayRender is called to redraw after most changes. Construct this class before using the static
 * methods: it sets the plugin behind the keyDray NamespacedKey and loads the messages used for
 * lore.
 */
package norneTro.dray;

import norneTro.Configs;
import norneTro.NorneTro;
import norneTro.ItemLibrary;
import norneTro.itemManager.ItemManager;
import norneTro.serializer.DraySerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;

public class Dray implements Listener {
    // Ссылка на основной плагин, из которого вызывается этот класс
    public static Plugin plugin;
    // Сообщения из файла конфигурации
    static YamlConfiguration messages;
    // Список рецептов
    static List<List<ItemStack>> recipes = new ArrayList<>();
    public static List<BlockItems> blockItems = new ArrayList<>();
    /**
     * The registry every lookup here scans. Methods match entries differently: by Block.equals, by
     * DraySerializer.blockToString strings, or by location.
     */
    public static List<BlockItems> blockItemsList = new ArrayList<>();

    /**
     * new DrayCounter() builds taste templates from ItemManager.ItemsData as it stands now. An
     * item gets a -1 template when its damage is above zero, or when its nutrition is zero or less
     * and equals its saturation (for example 0 and 0).
     */
    public Dray(Plugin plugin) {
        Dray.plugin = plugin;
        
        // Логируем старт инициализации
        Configs.sendLoggerMessage("init", Map.of("component", "Drays"));

        // Инициализация счётчика драев
        new DrayCounter();

        // Подгружаем сообщения из конфигурации
        messages = Configs.getMessages();

        new DraySerializer();
    }

    // Сериализуемые данные о драе
    public static class StoredDray implements Serializable {
        public String location;
        public String drayType;
        public String itemsBase64;

    }
    
    // Основной класс, описывающий содержимое (container) на отдельном блоке
    public static class BlockItems {
        public Block block;             // Блок, на котором находится "драй"
        public ItemStack[] items;       // Массив предметов, лежащих на подносе
        public int tasteParticle;       // Параметр, определяющий количество "отпечатков" разных предметов
        public DrayType.DishType drayType;      // Тип блюда
        public Transformation[] itemTransforms; // Массив трансформаций для анимации предметов

        // Конструктор, принимает Block, тип блюда и массив предметов
        public BlockItems(Block block, DrayType.DishType type, ItemStack[] items) {
            this.block = block;
            this.drayType = type;
            this.items = items;
            this.tasteParticle = 0;
            // Создаем массив трансформаций для анимации
            this.itemTransforms = new Transformation[type.maxItems];
            // Each of the maxItems slots gets its own transform, and slots past type.transforms
            // reuse the first one. With maxItems 5 and three transforms, slots 3 and 4 take
            // transforms[0]. type.transforms must therefore not be empty.
            for (int i = 0; i < type.maxItems; i++) {
                itemTransforms[i] = (i < type.transforms.length) ? type.transforms[i] : type.transforms[0];
            }
        }

        // Переход к следующему типу блюда
        public void nextType() {
            // Only the type changes here. The items and itemTransforms arrays keep their old
            // sizes, so overflow is handled by cleanupAfterTypeChange.
            drayType = DrayType.nextType(drayType);
        }

        // Вычисляем tasteParticle по составу предметов
        public void parseTasteParticle() {
            // countDish adds the particle of each template whose materials are all present. Each
            // material is counted once, so two breads and one damaging item give -2 when both
            // carry -1 templates.
            this.tasteParticle = DrayCounter.countDish(Arrays.asList(items));
        }
    }

    /* Проверка: является ли переданный блок нашим блоком Dray
     */
    public static boolean isDrayBlock(Block block) {
        // Matches with Block.equals, whereas isDray compares locations.
        boolean ans = false;
        for(BlockItems b : blockItemsList){
            // Сравниваем блоки
            if(b.block.equals(block)){
                ans = true;
                break;
            }
        }

        return ans;
    }

    public static void newDray(Block block, Player player, ItemStack item){
        BlockItems bi = null;
        // When the block already holds a tray, the player only gets the drayPlacedCakeStand
        // message and no item is used up.
        for (BlockItems b : blockItemsList) {
            if (b.block.equals(block)) {
                bi = b;
                Configs.sendMiniActionMessage(player, "drayPlacedCakeStand", null);
                break;
            }
        }
        if(bi==null){
            // Уменьшаем количество предметов в руке
            item.setAmount(item.getAmount() - 1);
            // Five AIR slots are made whatever the starting type's maxItems is, and addItem stops
            // at maxItems.
            ItemStack[] items = new ItemStack[5];
            for (int i = 0; i < 5; i++) {
                items[i] = new ItemStack(Material.AIR);
            }
            bi = new BlockItems(block,DrayType.dishTypes.get(0),items);
            blockItemsList.add(bi);
            Configs.sendMiniActionMessage(player, "drayPlacedSuccess", null);
            // Обновляем отображение блока
            DrayRender.updateBlockRender(bi);
        }
        
    }

    public static void addItem(Block block, Player player, ItemStack item){
        // When drayAllowTheAdditionOfExtraneousBlocks is false, only items that
        // ItemManager.getItem knows are accepted. Anything else plays the villager refusal sound.
        if(!NorneTro.config.getBoolean("drayAllowTheAdditionOfExtraneousBlocks") && ItemManager.getItem(item) == null) {
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return;
        }
    // Проверяем все блоки
    for(BlockItems bi : blockItemsList){
        // Если нашли нужный блок
        if(bi.block.equals(block)){
            // Ищем пустой слот
            for(int i = 0; i < bi.items.length; i++){
                // A type with maxItems 3 accepts slots 0 to 2.
                if(bi.drayType.maxItems <= i) return;
                // A slot counts as free when it is null or holds any air type.
                if(bi.items[i] == null || bi.items[i].getType().isAir()){
                    // Slots with an index up to and including itemLimiter take only blocks and
                    // player heads. With itemLimiter 1, bread aimed at slot 0 is refused with
                    // value 1, the slot number counted from one. An itemLimiter of -1 restricts no
                    // slot.
                    if(bi.drayType.itemLimiter >= i && !item.getType().isBlock() && item.getType() != Material.PLAYER_HEAD) {
                        Configs.sendMiniActionMessage(player, "drayInsteadOfAnItemABlock", Map.of("value", i+1));
                        return;
                    }
                    // Добавляем предмет в слот
                    if(item.getType()==Material.CAKE) {
                        // A cake is stored as the MainCake head instead of the cake item. The drop
                        // paths turn a head named "CAKE" back into a Cake.
                        bi.items[i] = ItemManager.getHeadStack("MainCake");
                    } else {
                        // The slot gets a copy, so cutting its amount to 1 does not touch the
                        // player's stack.
                        bi.items[i] = item.clone();
                    }
                    // Устанавливаем количество предмета в 1
                    bi.items[i].setAmount(1);

                    // Воспроизводим звук взятия предмета
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.2f);

                    // Уменьшаем количество предметов в руке
                    ItemStack hand = player.getInventory().getItemInMainHand();
                    // The hand stack is read again and reduced by one, except for creative
                    // players. An amount of zero clears the hand with null.
                    if(hand != null && !hand.getType().isAir() && player.getGameMode() != GameMode.CREATIVE) {
                        hand.setAmount(hand.getAmount() - 1);
                        if(hand.getAmount() <= 0) {
                            player.getInventory().setItemInMainHand(null);
                        } else {
                            player.getInventory().setItemInMainHand(hand);
                        }
                    }
                    return;
                }
            }
            // Если все слоты заняты
            DrayRender.updateBlockRender(bi);
            Configs.sendMiniActionMessage(player, "drayAllSlotsOccupied", Map.of("value", bi.drayType.maxItems));
            return;
        }
    }
    }

    /**
     * Clears the block, drops every non-air item one block above it, removes the displays and the
     * registry entry, and drops a tray item at block level. Returns true only when a tray matched.
     */
    public static Boolean destroyDray(Block block, Player player){
        Iterator<BlockItems> iterator = blockItemsList.iterator();
        while (iterator.hasNext()) {
            BlockItems bi = iterator.next();
            if (DraySerializer.blockToString(block).equals(DraySerializer.blockToString(bi.block))) {
                bi.block.setType(Material.AIR);
                // Выбрасываем предметы с подноса
                for (ItemStack item : bi.items) {
                    if (item != null && !item.getType().isAir()) {
                        SkullMeta meta = null;
                        if(item.getType() == Material.PLAYER_HEAD) {
                            meta = (SkullMeta) item.getItemMeta();
                        }
                        // A player head named "CAKE" stands for a stored cake, so a plain Cake
                        // drops in place of the head.
                        if (meta != null && "CAKE".equals(meta.getDisplayName())) {
                            block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 1, 0.5), new ItemStack(Material.CAKE));
                        } else {
                            block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 1, 0.5), item);
                        }
                    }
                }
                DrayRender.removeBlockDisplays(block);
                // Iterator.remove is used so the list can change during the loop without a
                // ConcurrentModificationException.
                iterator.remove();
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0, 0.5), ItemLibrary.getDray());
                block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1, 1);
                return true;
            }
        }
        return false;
    }
    /**
     * The same teardown as destroyDray, with no player and no result; it stops at the first match.
     */
    public static void destroyDray2(Block block){
        Iterator<BlockItems> iterator = blockItemsList.iterator();
        while (iterator.hasNext()) {
            BlockItems bi = iterator.next();
            if (DraySerializer.blockToString(block).equals(DraySerializer.blockToString(bi.block))) {
                bi.block.setType(Material.AIR);
                // Выбрасываем предметы с подноса
                for (ItemStack item : bi.items) {
                    if (item != null && !item.getType().isAir()) {
                        SkullMeta meta = null;
                        if(item.getType() == Material.PLAYER_HEAD) {
                            meta = (SkullMeta) item.getItemMeta();
                        }
                        if (meta != null && "CAKE".equals(meta.getDisplayName())) {
                            block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 1, 0.5), new ItemStack(Material.CAKE));
                        } else {
                            block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 1, 0.5), item);
                        }
                    }
                }
                DrayRender.removeBlockDisplays(block);
                iterator.remove();
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0, 0.5), ItemLibrary.getDray());
                block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1, 1);
                return;
            }
        }
    }
    /**
     * Drops the items that no longer fit bi.drayType, and leaves every slot at or after the kept
     * range as AIR.
     */
    public static void cleanupAfterTypeChange(Dray.BlockItems bi){
        DrayRender.getDisplayBlock(bi.block);
        // Определяем новый размер массива предметов
        int newSize = bi.drayType.maxItems;
        
        // Если не большой дрей, проверяем заполненные маленькие слоты
        if(bi.drayType.itemLimiter > -1) {
            // This loop reads the first itemLimiter entries, so items must have at least that many
            // slots. It uses a strict bound, while addItem also restricts slot itemLimiter itself.
            for(int i = 0; i < bi.drayType.itemLimiter; i++) {
                // The first item in a block-only slot that is neither a block nor a head shrinks
                // the kept range to the slots before it, so that item and all later ones are
                // dropped.
                if(bi.items[i] != null && !bi.items[i].getType().isBlock() && bi.items[i].getType() != Material.PLAYER_HEAD) {
                    // Example: itemLimiter 2 with items[0] stone and items[1] bread gives newSize
                    // 1. The bread and every later item drop even when maxItems is 4.
                    newSize = i;
                    break;
                }
            }
        }
        
        // Очищаем лишние слоты
        for(int i = newSize; i < bi.items.length; i++) {
            // The array keeps its length; cleared slots become AIR entries instead of being
            // removed.
            ItemStack item = bi.items[i];
            if(item != null && !item.getType().isAir()) {
                // Выбрасываем предмет как в методе destroyDray
                SkullMeta meta = null;
                if(item.getType() == Material.PLAYER_HEAD) {
                    meta = (SkullMeta) item.getItemMeta();
                }
                if (meta != null && "CAKE".equals(meta.getDisplayName())) {
                    bi.block.getWorld().dropItemNaturally(bi.block.getLocation().add(0.5, 1, 0.5), 
                        new ItemStack(Material.CAKE));
                } else {
                    bi.block.getWorld().dropItemNaturally(bi.block.getLocation().add(0.5, 1, 0.5), item);
                }
                // Очищаем слот
                bi.items[i] = new ItemStack(Material.AIR);
            }
        }
    }
    public static void dropItem(Block block, Player player) {
        // Проверяем все блоки
        for(BlockItems bi : blockItemsList){
            // Если нашли нужный блок
            if(bi.block.equals(block)){
            // Without a DisplayBlock from DrayRender the method returns and leaves the tray
            // unchanged.
            DrayRender.DisplayBlock db = DrayRender.getDisplayBlock(block);
            if(db == null) return;
                
                // Ищем последний не пустой слот
                int lastSlot = -1;
                // Items come back last in, first out. For [stone, bread, air, air, air] the search
                // finds slot 1.
                for(int i = bi.items.length - 1; i >= 0; i--) {
                    ItemStack item = bi.items[i];
                    if(item != null && !item.getType().isAir() && item.getAmount() > 0) {
                        lastSlot = i;
                        break;
                    }
                }
                
                // Если нашли не пустой слот
                if(lastSlot != -1) {
                    ItemStack slotItem = bi.items[lastSlot];
                    // Создаем копию предмета с количеством 1
                    ItemStack oneItem = slotItem.clone();
                    oneItem.setAmount(1);
                    
                    boolean dropped = false;
                    // firstEmpty returns -1 when no slot is empty, even if the item could stack
                    // onto an existing one. In that case the unit drops on top of the block.
                    if(player.getInventory().firstEmpty() == -1) {
                        // Если инвентарь полон, выбрасываем предмет
                        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.2f);
                        SkullMeta meta = null;
                        if(slotItem.getType() == Material.PLAYER_HEAD) {
                            meta = (SkullMeta) slotItem.getItemMeta();
                        }
                        if (meta != null && "CAKE".equals(meta.getDisplayName())) {
                            player.getWorld().dropItemNaturally(block.getLocation().add(0.5, 1, 0.5), 
                                new ItemStack(Material.CAKE));
                        } else {
                            player.getWorld().dropItemNaturally(block.getLocation().add(0.5, 1, 0.5), oneItem);
                        }
                        dropped = true;
                    } else {
                        // Если есть место, добавляем в инвентарь
                        SkullMeta meta = null;
                        if(slotItem.getType() == Material.PLAYER_HEAD) {
                            meta = (SkullMeta) slotItem.getItemMeta();
                        }
                        if (meta != null && "CAKE".equals(meta.getDisplayName())) {
                            player.getInventory().addItem(new ItemStack(Material.CAKE));
                        } else {
                            player.getInventory().addItem(oneItem);
                        }
                        dropped = true;
                    }
                    
                    // Уменьшаем количество в слоте только если что-то взяли
                    if(dropped) {
                        // Slots filled by addItem hold one unit, so they usually empty here. The
                        // display at the same index is then removed and set to null, so slot and
                        // display indices must stay in line.
                        int newAmount = slotItem.getAmount() - 1;
                        if(newAmount > 0) {
                            slotItem.setAmount(newAmount);
                        } else {
                            bi.items[lastSlot] = new ItemStack(Material.AIR);
                            // Удаляем display для этого слота
                            if(db.displays.size() > lastSlot && db.displays.get(lastSlot) != null) {
                                db.displays.get(lastSlot).remove();
                                db.displays.set(lastSlot, null);
                            }
                        }
                        DrayRender.refreshBlock(block);
                    }
                }
            // Returns after the first matching tray, whether or not anything was taken.
            return;
            }
        }
    }

    /**
     * Toggles a tray. If any slot holds an item whose keyDray tag starts with DRAY:KEY:, the tray
     * is unpacked from it; otherwise its contents are packed into a single result item.
     */
    public static void craftingItem(Block block, Player player){
        // Проверяем все блоки
        for(BlockItems bi : blockItemsList){
            // Если нашли нужный блок
            if(!bi.block.equals(block)) continue;

            boolean isResultPresent = false;
            ItemStack resultItem = null;
            // Проверяем, есть ли уже результат в слотах
            for(ItemStack item : bi.items) {
                if(item != null && item.getItemMeta() != null) {
                    ItemMeta meta = item.getItemMeta();
                    String value = meta.getPersistentDataContainer().get(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING);
                    if(value != null && value.startsWith("DRAY:KEY:")) {
                        isResultPresent = true;
                        resultItem = item;
                        break;
                    }
                }
            }

            if(!isResultPresent) {
                // When dishAllowTheAdditionOfExtraneousBlocks is false, every slot, air and null
                // included, must resolve through ItemManager.getItem. Otherwise packing stops and
                // no message is sent.
                if(!NorneTro.config.getBoolean("dishAllowTheAdditionOfExtraneousBlocks")) {
                    // Проверяем все предметы на валидность
                    for(ItemStack it : bi.items) {
                        if( ItemManager.getItem(it) == null) {
                            return;
                        }
                    }
                }
                // Создаем новый предмет с головой
                ItemStack result;
                // The result is a copy of slot 0 unless the type names a head that ItemManager can
                // build.
                if(bi.drayType.head == null){
                    result = bi.items[0].clone();
                }else{
                    if(ItemManager.getHeadStack(bi.drayType.head) != null){
                        result = ItemManager.getHeadStack(bi.drayType.head);
                    }else{
                        result = bi.items[0].clone();
                    }

                }
                ItemMeta resultMeta = result.getItemMeta();
                if(resultMeta != null) {
                    resultMeta.displayName(Configs.rMiniActionMessage("drayPacked", 
                        Map.of("value", bi.drayType.displayName)));
                    // This must run while bi.items still holds the tray contents, before the array
                    // is replaced below. The key it returns is what links the result item back to
                    // those contents.
                    String key = ItemManager.addPackedItem(bi.items,"RESULT", bi.drayType);
                    
                    resultMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING, key);

                    resultMeta.lore(LoreManager.generateLore(bi.items, bi.drayType, messages));
                }
                result.setItemMeta(resultMeta);

                // Обновляем drayType
                bi.drayType = DrayType.dishTypes.get(0);
                // Заменяем массив items
                ItemStack[] newItems = new ItemStack[bi.drayType.maxItems];
                newItems[0] = result;
                for(int i = 1; i < newItems.length; i++) {
                    newItems[i] = null;
                }
                bi.items = newItems;

                // Обновляем отображение
                DrayRender.updateBlockRender(bi);   
                DrayRender.refreshBlock(block);
            } else {
                // Получаем данные из предмета с головой
                String key = resultItem.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "keyDray"), PersistentDataType.STRING);
                
                // Проверяем что нет других предметов
                for(ItemStack it : bi.items) {
                    // Unpacking needs the tagged item to be the only non-air item.
                    // ItemManager.equals compares content, so an identical copy also passes.
                    if(it != null && !it.equals(resultItem) && !it.getType().isAir()) {
                        return; // Есть другие предметы - не даем распаковать
                    }
                }
                ItemManager.PackedItem item = ItemManager.getPackedItem(key);
                // A key that ItemManager no longer knows leaves the tray unchanged.
                if(item == null) return;

                // Обновляем данные dray
                bi.drayType = item.drayType;
                bi.items = new ItemStack[item.displayItems.length];
                for(int i = 1; i < bi.items.length; i++) {
                    bi.items[i] = null;
                }
                for(int i = 0; i < item.displayItems.length; i++) {
                    // The stored items are cloned into the new array before removePackedItem runs,
                    // and null entries stay null.
                    bi.items[i] = item.displayItems[i] != null ? item.displayItems[i].clone() : null;
                }

                ItemManager.removePackedItem(key);
                
                // Обновляем отображение
                DrayRender.updateBlockRender(bi);
                DrayRender.refreshBlock(block);
            }
            DrayRender.refreshBlock(block);
        }
    }

    public static boolean isDray(Block block) {
        // A null block, for example from a click on air, counts as no tray.
        if(block == null) return false;
        for(BlockItems bi : blockItemsList) {
            if(bi.block.getLocation().equals(block.getLocation())) {
                return true;
            }
        }
        return false;
    }

    public static void update(){
        // Reloads messages so lore built later uses the current texts.
        messages = Configs.getMessages();
    }
}
