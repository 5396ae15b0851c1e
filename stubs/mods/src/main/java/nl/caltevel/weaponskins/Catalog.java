// Stand-in for the weapon cosmetics mod's Catalog: its weapon designs (id, rarity, the TaCZ guns each is made for) and its expansion_blueprint item.
package nl.caltevel.weaponskins;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Catalog {
    /** displays: the look of the design on each gun it is made for; event designs cannot be obtained as rewards. */
    public record Design(String id, String rarity, Map<ResourceLocation, String> displays, boolean event) {}

    public static final Map<String, Design> designs = new LinkedHashMap<>();
    static {
        // The mod registers its blueprint item when it loads (the stand-in mod loads with this class).
        Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("caltevel_weapon_cosmetics", "expansion_blueprint"), new Item(new Item.Properties()));
        design("desert_tiger", "UNCOMMON", false, "ak47", "m4a1");
        design("carbon_weave", "RARE", false, "sks_tactical");
        design("royal_gold", "LEGENDARY", false, "glock_17");
        design("founders_mark", "EPIC", true, "ak47");
    }
    private static void design(String id, String rarity, boolean event, String... guns) {
        Map<ResourceLocation, String> displays = new LinkedHashMap<>();
        for (String gun : guns) displays.put(new ResourceLocation("tacz", gun), "caltevel_weapon_cosmetics:skins/" + id + "/" + gun);
        designs.put(id, new Design(id, rarity, displays, event));
    }

    public static Boolean obtainable(Design design) { return !design.event(); }
}
