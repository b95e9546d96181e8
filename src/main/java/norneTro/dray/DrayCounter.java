package norneTro.dray;

import norneTro.itemManager.ItemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Works out a taste score for a set of items from fixed material and head patterns.
 */
public class DrayCounter {
    
    // Список структур данных (определённых ниже), поможет определить «вкус»/«особенности» блюда
    public static List<TasteParticle> tasteParticleMaterials = new ArrayList<>();

    public DrayCounter() {
        // В конструкторе строим конфигурацию «уникальных материалов»
        buildTasteParticleMaterials();
    }

    /**
     * Appends to a static list, so each new DrayCounter adds the patterns again and the -1
     * penalties count twice.
     */
    static void buildTasteParticleMaterials() {
        for (Map.Entry<Material, ItemManager.ItemData> entry : ItemManager.ItemsData.entrySet()) {
            ItemManager.ItemData id = entry.getValue();
            // Штраф -1 получают только наносящие урон или непитательные предметы
            if(id.damage <= 0 && (id.nutrition > 0 || id.nutrition != id.saturation)) continue;
            tasteParticleMaterials.add(new TasteParticle(List.of(entry.getKey()), List.of(), -1));
        }

    }

    /**
     * Считает «глубину» или "цвет" (tasteParticle) для набора предметов,
     * которые должны ассоциироваться с определёнными материалами 
     * (или любыми другими критериями). В конечном счёте это число 
     * определяет, «разные» ли предметы в массиве или нет.
     */
    public static int countDish(List<ItemStack> items) {
        // Список базовых материалов, найденных во всех предметах
        List<Material> itemMaterials = new ArrayList<>();
        // Список данных голов
        List<ItemManager.HeadData> itemHeads = new ArrayList<>();

        int taste = 0;

        // Проходим по всем предметам: головы добавляем в itemHeads, остальные типы в itemMaterials
        for (ItemStack item : items) {
            // Null and air slots are skipped; heads are matched by HeadData and every other item
            // by Material only.
            if (item == null || item.getType().isAir()) continue;
            if(item.getType() == Material.PLAYER_HEAD){
                itemHeads.add(ItemManager.getHeadData(item));
                continue;
            }
            itemMaterials.add(item.getType());

        }
        // Перебираем все возможные TasteParticle и проверяем, 
        // присутствуют ли материалы с шаблона в наборе itemMaterials
        for (TasteParticle tp : tasteParticleMaterials) {
            boolean materialsFound = true, headsFound = true;
            // Если хоть один материал из шаблона отсутствует — «шаблон не сработал»
            for (Material m : tp.materials) {
                // Presence only, not how many: two rotten items on one tray still match a
                // single-material pattern once.
                if (!itemMaterials.contains(m)) {
                    materialsFound = false;
                }
            }
            for (ItemManager.HeadData hd : tp.heads) {
                // Uses HeadData.equals, so head patterns match only as far as that equality holds.
                if (!itemHeads.contains(hd)) {
                    headsFound = false;
                }
            }
            // Если все материалы найдены, берём соответствующее значение tp.particle
            if (materialsFound && headsFound) {
                taste += tp.particle;
            }
        }

        return taste;
    }

    /**
     * Вспомогательный класс, описывающий конкретный «шаблон» 
     * (набор материалов или других критериев), 
     * которому должен соответствовать предмет, 
     * и числовое значение tasteParticle, которое этот шаблон прибавляет.
     */
    static class TasteParticle {
        // Набор материалов (или других признаков), по которым можно понять, 
        // «разный» ли это предмет или нет
        public final List<Material> materials;
        public final List<ItemManager.HeadData> heads;
        // Значение «цвета» или «вкуса», 
        // которое прибавляется при соответствии набора
        public final int particle;

        /**
         * An empty materials or heads list always matches on that side.
         */
        public TasteParticle(List<Material> materials, List<ItemManager.HeadData> heads, int particle) {
            this.materials = materials;
            this.heads = heads;
            this.particle = particle;
        }
    }
}
