/*
 * Loads the dray types from the transformations section of data.yml into dishTypes and lets
 * callers cycle through them or look them up by name. Each type pairs a slot count with one
 * Transformation per slot, built from a translation, X and Y rotation angles in degrees, and a
 * scale. The built-in RESULT type, with a single slot, is added before the configured ones. update
 * rebuilds the list, rebinds every placed dray to the reloaded type of the same name, and
 * rerenders it.
 */
package norneTro.dray;

import norneTro.Configs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DrayType {
    static Plugin plugin;

    /**
     * List order is load order, RESULT first and then the config sections; nextType and getByName
     * depend on this order.
     */
    public static List<DishType> dishTypes = new ArrayList<>();

    public DrayType(Plugin plugin) {
        DrayType.plugin = plugin;
        loadTypes();
    }

    public static void addResultType() {
        // One slot, half a block down, unscaled and unrotated.
        Transformation[] transformationList = {new Transformation(
                new Vector3f(0, -0.5f, 0),
                new Quaternionf().rotateX((float) Math.toRadians(0)),
                new Vector3f(1, 1, 1),
                new Quaternionf()
        )};
        // A limit of 0 is stored as itemLimiter -1. Oven time and oven type are 0, and head is
        // null.
        dishTypes.add(new DishType("RESULT", "Результат", 1, 0, 0, null, 0, transformationList));
    }

    public static void loadTypes() {
        addResultType();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "data.yml"));
        // Reads every direct key under transformations; that section must exist in data.yml.
        for (String name : config.getConfigurationSection("transformations").getKeys(false)) {
            ConfigurationSection sec = config.getConfigurationSection("transformations." + name);
            int maxItems = sec.getInt("maxItems", -1);
            // A missing or non-positive maxItems skips the type. So does a slot count that differs
            // from the number of transformation entries, such as maxItems 3 with two entries.
            if (maxItems <= 0) continue;

            // The display name comes from drayTypes.<name> in the main config and falls back to
            // the key itself.
            String displayName = Configs.config.getString("drayTypes." + name, name);
            int ovenTime = sec.getInt("ovenTime", 0);
            int ovenType = sec.getInt("ovenType", 0);
            int itemLimiter = sec.getInt("itemLimiter", 0);
            String head = sec.getString("head", null);
            List<Map<?, ?>> list = sec.getMapList("transformation");

            if (maxItems != list.size()) continue;

            Transformation[] transformationList = new Transformation[list.size()];
            for (int i = 0; i < list.size(); i++) {

                Map<?, ?> map = list.get(i);

                List<?> translationList = (List<?>) map.get("translation");
                Vector3f translation = new Vector3f(
                        ((Number) translationList.get(0)).floatValue(),
                        ((Number) translationList.get(1)).floatValue(),
                        ((Number) translationList.get(2)).floatValue());

                List<?> leftRotationList = (List<?>) map.get("leftRotation");
                // Only the first two rotation values are read, as X and then Y angles in degrees.
                float leftRotX = ((Number) leftRotationList.get(0)).floatValue();
                float leftRotY = ((Number) leftRotationList.get(1)).floatValue();

                List<?> scaleList = (List<?>) map.get("scale");
                Vector3f scale = new Vector3f(
                        ((Number) scaleList.get(0)).floatValue(),
                        ((Number) scaleList.get(1)).floatValue(),
                        ((Number) scaleList.get(2)).floatValue()
                );

                List<?> rightRotationList = (List<?>) map.get("rightRotation");
                float rightRotX = ((Number) rightRotationList.get(0)).floatValue();
                float rightRotY = ((Number) rightRotationList.get(1)).floatValue();

                // Within each quaternion, the X rotation is applied before the Y rotation.
                Transformation transformation = new Transformation(
                        translation,
                        new Quaternionf()
                                .rotateX((float) Math.toRadians(leftRotX))
                                .rotateY((float) Math.toRadians(leftRotY)),
                        scale,
                        new Quaternionf()
                                .rotateX((float) Math.toRadians(rightRotX))
                                .rotateY((float) Math.toRadians(rightRotY))
                );
                transformationList[i] = transformation;
            }

            DishType type = new DishType(name, displayName, maxItems, ovenTime, ovenType, head, itemLimiter, transformationList);
            dishTypes.add(type);
        }
    }

    public static DishType nextType(DishType dt) {
        // Wraps to the first type past the end: with three types, index 2 gives index 0. An
        // unlisted type has index -1 and also yields the first type.
        int index = dishTypes.indexOf(dt);
        if (index + 1 >= dishTypes.size()) index = 0;
        else index++;
        return dishTypes.get(index);
    }

    public static DishType getByName(String name) {
        for (DishType type : dishTypes)
            if (type.name.equalsIgnoreCase(name)) return type;
        // The match ignores case. An unknown name falls back to the first entry, which is RESULT
        // after a fresh load.
        return dishTypes.get(0);
    }

    public static void update() {
        // Clears the list before loading so types aren't duplicated. Each existing dray then gets
        // the new type object with its name, or the first type if its name is gone.
        dishTypes.clear();
        loadTypes();
        for (Dray.BlockItems bi : Dray.blockItemsList) {
            DishType updated = getByName(bi.drayType.name);
            bi.drayType = updated;
            // Takes the type's shared transforms array; updateBlockRender then copies it into a
            // new array sized to maxItems.
            bi.itemTransforms = updated.transforms;
            DrayRender.updateBlockRender(bi);
        }
    }

    public static class DishType {
        public final String name;
        public final String displayName;
        public final int maxItems;
        public final String head;
        public final Transformation[] transforms;
        public final int ovenTime;
        public final int ovenType;
        public final int itemLimiter;


        public DishType(String name, String displayName, int maxItems,
                        int ovenTime, int ovenType, String head, int limit, Transformation[] transforms) {
            this.name = name;
            this.displayName = displayName;
            this.maxItems = maxItems;
            this.transforms = transforms;
            this.head = head;
            this.ovenTime = ovenTime;
            this.ovenType = ovenType;
            // Stored as one less than the given limit; for example, a configured 4 becomes 3.
            this.itemLimiter = limit - 1;
        }
    }
}
