/*
 * Builds the pool of loot that missions can hand out and rolls rewards from it. load gathers guns,
 * ammo and attachments from the TimelessAPI indexes, selected Forge registry items and, through
 * reflection, weapon cosmetic blueprints. It merges them into a JSON catalog in the config
 * directory, checks it, writes it back and keeps the usable entries in available. eligible groups
 * available by level ceiling and caches the pools in tiers, which load clears. roll, preview and
 * verify read those pools, so load has to run before any of them.
 */
package nl.caltevel.armed;

import com.tacz.guns.api.TimelessAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

import nl.caltevel.armed.core.Progression;
import nl.caltevel.armed.core.RewardRules;

public final class RewardCatalog {
    /**
     * An entry is identified by item id plus its NBT string, so many guns that share one item id
     * still count as separate entries.
     */
    public static final class Entry { public String item,nbt="",group="supplies"; public int level=1,min=1,max=1; public double weight=1; public boolean enabled=true; String key(){return item+"|"+nbt;} }
    /**
     * Each chance is the base probability that a group gives one item per roll. load rejects any
     * value outside 0 to 1.
     */
    public static final class Config { public List<Entry> entries=new ArrayList<>(); public Map<String,Double> chances=new LinkedHashMap<>(Map.of("weapons",.45D,"ammo",1D,"attachments",.35D,"supplies",1D,"gear",.45D,"blueprints",.06D,"special",.08D)); }
    /**
     * available stays empty until a load succeeds, and tiers maps a level ceiling to its group
     * pools.
     */
    private Config config=new Config(); private List<Entry> available=List.of(); private final Map<Integer,Map<String,List<Entry>>> tiers=new HashMap<>();
    public void load() throws Exception {
        // Works on a local until the file is valid, so a failed load keeps the previous config.
        Config config=this.config;
        // ammoLevels keeps, for each ammo id, the lowest level of any gun that uses it. For
        // example, guns at levels 10 and 25 that share an ammo id set that ammo to 10.
        List<Entry> detected=new ArrayList<>(); Map<String,Integer> ammoLevels=new TreeMap<>();
        for(var gun:TimelessAPI.getAllCommonGunIndex().stream().sorted(Map.Entry.comparingByKey()).toList()){int level=RewardRules.gunLevel(gun.getValue().getType());Entry entry=entry("tacz:modern_kinetic_gun","weapons",level,1);CompoundTag t=new CompoundTag();t.m_128359_("GunId",gun.getKey().toString());entry.nbt=t.toString();detected.add(entry);ammoLevels.merge(gun.getValue().getGunData().getAmmoId().toString(),level,Math::min);}
        // Ammo that no gun uses falls back to level 35. Each ammo entry gives 16 to 32 rounds.
        for(var ammo:TimelessAPI.getAllCommonAmmoIndex().stream().sorted(Map.Entry.comparingByKey()).toList()){Entry entry=entry("tacz:ammo","ammo",ammoLevels.getOrDefault(ammo.getKey().toString(),35),16);entry.max=32;CompoundTag t=new CompoundTag();t.m_128359_("AmmoId",ammo.getKey().toString());entry.nbt=t.toString();detected.add(entry);}
        // The "scope" test runs first, so a path that holds both words gets 20.
        for(var attachment:TimelessAPI.getAllCommonAttachmentIndex().stream().sorted(Map.Entry.comparingByKey()).toList()){String p=attachment.getKey().m_135815_();int level=p.contains("scope")?20:p.contains("extended")?25:8;Entry entry=entry("tacz:attachment","attachments",level,1);CompoundTag t=new CompoundTag();t.m_128359_("AttachmentId",attachment.getKey().toString());entry.nbt=t.toString();detected.add(entry);}
        // Outside the survival_instinct namespace, only tacz items other than the three generic
        // TaCZ items enter the catalog, as level-20 gear. For survival_instinct items, the item
        // class sets the starting level and group, then each matching name pattern overrides it in
        // order. The tier_ii and tier_iii patterns can only raise the level, and spawn eggs always
        // end at 50 as special. For example, "heavy_plate_iii" becomes 40, not 30. Supplies drop 1
        // to 3, everything else 1.
        for(ResourceLocation id:net.minecraftforge.registries.ForgeRegistries.ITEMS.getKeys().stream().sorted().toList()){Item item=net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(id);if(item==null||item==net.minecraft.world.item.Items.f_41852_)continue;if(!id.m_135827_().equals("survival_instinct")){if(id.m_135827_().equals("tacz")&&!Set.of("modern_kinetic_gun","ammo","attachment").contains(id.m_135815_()))detected.add(entry(id.toString(),"gear",20,1));continue;}String p=id.m_135815_();int level=1;String group="supplies";if(item instanceof net.minecraft.world.item.ArmorItem){level=20;group="gear";}else if(item instanceof net.minecraft.world.item.TieredItem||item instanceof net.minecraft.world.item.ShieldItem){level=10;group="gear";}else if(item instanceof net.minecraft.world.item.BlockItem){level=10;group="gear";}if(p.matches(".*(medkit|adrenaline|syringe|antibiotic).*"))level=15;if(p.matches(".*(heavy|juggernaut|tier_iv|plate_iv).*"))level=40;if(p.matches(".*(exo|prototype).*"))level=45;if(p.matches(".*(tier_ii|plate_ii).*"))level=Math.max(level,20);if(p.matches(".*(tier_iii|plate_iii).*"))level=Math.max(level,30);if(item instanceof net.minecraft.world.item.SpawnEggItem){level=50;group="special";}Entry entry=entry(id.toString(),group,level,1);entry.max=group.equals("supplies")?3:1;detected.add(entry);}
        cosmetics(detected);
        // When the file exists, its parsed contents replace the working config. A parse result
        // with missing entries or chances throws before this.config changes.
        Path directory=FMLPaths.CONFIGDIR.get().resolve("caltevel-armed-npcs/rewards");Files.createDirectories(directory);Path file=directory.resolve("integrated-catalog.json");if(Files.exists(file)){config=ArmedMod.JSON.fromJson(Files.readString(file),Config.class);if(config==null||config.entries==null||config.chances==null)throw new IllegalArgumentException("Invalid integrated reward catalog");}
        // Detected entries are added only when their key is not already in the file, so edits in
        // the file to level, weight or enabled take priority. Duplicate detections are also
        // dropped.
        Set<String> seen=new HashSet<>();config.entries.forEach(entry->seen.add(entry.key()));for(Entry entry:detected)if(seen.add(entry.key()))config.entries.add(entry);
        // Every entry and chance is checked before the file is written, so an invalid file is
        // neither overwritten nor adopted. A valid one is saved with the new detections added.
        for(Entry entry:config.entries)if(entry.level<1||entry.level>50||entry.min<1||entry.max<entry.min||entry.max>64||!Double.isFinite(entry.weight)||entry.weight<=0)throw new IllegalArgumentException("Invalid reward entry "+entry.key());for(double chance:config.chances.values())if(!Double.isFinite(chance)||chance<0||chance>1)throw new IllegalArgumentException("Invalid pool chance");Files.writeString(file,ArmedMod.JSON.toJson(config));this.config=config;
        // A blueprint counts only if this load detected it again, so stale cosmetic entries in the
        // file stay but are not offered. Every candidate must also pass stack with a count of 1.
        // The tiers cache is cleared because its pools refer to the old list.
        List<Entry> valid=new ArrayList<>();Set<String> liveCosmetics=new HashSet<>();for(Entry entry:detected)if(entry.group.equals("blueprints"))liveCosmetics.add(entry.key());for(Entry entry:config.entries)if(entry.enabled&&(!entry.group.equals("blueprints")||liveCosmetics.contains(entry.key()))&&!stack(entry.item,entry.nbt,1).m_41619_())valid.add(entry);available=List.copyOf(valid);tiers.clear();ArmedMod.LOG.info("Reward catalog: {} available entries, {} configured; same item rules for dedicated and integrated servers",available.size(),config.entries.size());
    }
    /**
     * Sets min and max to the same count. Callers that change max afterwards get a range, for
     * example ammo with 16 to 32.
     */
    private static Entry entry(String item,String group,int level,int max){Entry entry=new Entry();entry.item=item;entry.group=group;entry.level=level;entry.max=max;entry.min=max;return entry;}
    /**
     * Only runs when the cosmetics mod is loaded. It adds one blueprint entry for each obtainable
     * design and each display gun found in the gun index. The level is the higher of the rarity
     * base and the gun's level, and rarer designs get smaller weights. A reflection or linkage
     * failure is logged, and any entries added before it stay in the list.
     */
    private static void cosmetics(List<Entry> detected){if(!net.minecraftforge.fml.ModList.get().isLoaded("caltevel_weapon_cosmetics"))return;try{Class<?> cls=Class.forName("nl.caltevel.weaponskins.Catalog");Map<?,?> designs=(Map<?,?>)cls.getField("designs").get(null);Class<?> design=Class.forName("nl.caltevel.weaponskins.Catalog$Design");var obtainable=cls.getMethod("obtainable",design);var id=design.getMethod("id");var rarity=design.getMethod("rarity");var displays=design.getMethod("displays");for(Object value:designs.values()){if(!Boolean.TRUE.equals(obtainable.invoke(null,value)))continue;String cosmetic=(String)id.invoke(value),rarityName=(String)rarity.invoke(value);int base=switch(rarityName){case "LEGENDARY"->45;case "EPIC"->35;case "RARE"->25;case "UNCOMMON"->15;default->5;};Map<?,?> targets=(Map<?,?>)displays.invoke(value);for(Object gunObject:targets.keySet()){ResourceLocation gun=ResourceLocation.m_135820_(gunObject.toString());if(gun==null||TimelessAPI.getCommonGunIndex(gun).isEmpty())continue;Entry entry=entry("caltevel_weapon_cosmetics:expansion_blueprint","blueprints",Math.max(base,RewardRules.gunLevel(TimelessAPI.getCommonGunIndex(gun).orElseThrow().getType())),1);CompoundTag nbt=new CompoundTag();nbt.m_128359_("Cosmetic",cosmetic);nbt.m_128359_("Weapon",gun.toString());entry.nbt=nbt.toString();entry.weight=switch(rarityName){case "LEGENDARY"->1;case "EPIC"->3;case "RARE"->8;default->20;};detected.add(entry);}}}catch(ReflectiveOperationException|LinkageError failure){ArmedMod.LOG.warn("Weapon cosmetic reward adapter unavailable: {}",failure.toString());}}
    /**
     * Returns ItemStack.f_41583_ for an unknown or unregistered id, for a gun, ammo or attachment
     * id missing from its index, or for any exception such as bad NBT. Guns get their id checked
     * and set, fire mode SEMI when offered or else the first mode in the set, and zero loaded
     * ammo. The count is capped at the stack's m_41741_ value.
     */
    public static ItemStack stack(String itemId,String nbt,int count){try{ResourceLocation id=ResourceLocation.m_135820_(itemId);if(id==null||!net.minecraftforge.registries.ForgeRegistries.ITEMS.containsKey(id))return ItemStack.f_41583_;Item item=net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(id);if(item==null||item==net.minecraft.world.item.Items.f_41852_)return ItemStack.f_41583_;ItemStack stack=new ItemStack(item,count);if(nbt!=null&&!nbt.isBlank())stack.m_41751_(TagParser.m_129359_(nbt));if(item instanceof com.tacz.guns.api.item.IGun gun){ResourceLocation gunId=gun.getGunId(stack);var index=TimelessAPI.getCommonGunIndex(gunId);if(index.isEmpty())return ItemStack.f_41583_;gun.setGunId(stack,gunId);gun.setFireMode(stack,index.get().getGunData().getFireModeSet().contains(com.tacz.guns.api.item.gun.FireMode.SEMI)?com.tacz.guns.api.item.gun.FireMode.SEMI:index.get().getGunData().getFireModeSet().iterator().next());gun.setCurrentAmmoCount(stack,0);}if(item instanceof com.tacz.guns.api.item.IAmmo ammo&&TimelessAPI.getCommonAmmoIndex(ammo.getAmmoId(stack)).isEmpty())return ItemStack.f_41583_;if(item instanceof com.tacz.guns.api.item.IAttachment attachment&&TimelessAPI.getCommonAttachmentIndex(attachment.getAttachmentId(stack)).isEmpty())return ItemStack.f_41583_;stack.m_41764_(Math.min(count,stack.m_41741_()));return stack;}catch(Exception ignored){return ItemStack.f_41583_;}}
    // Pools are cached per level ceiling; the ceiling is capped by both player level and mission level.
    private List<Entry> eligible(String group,int playerLevel,int missionLevel){int ceiling=Math.min(playerLevel,missionLevel>=40?50:missionLevel+9);return tiers.computeIfAbsent(ceiling,level->{Map<String,List<Entry>> pools=new HashMap<>();for(Entry entry:available)if(entry.level<=level)pools.computeIfAbsent(entry.group,k->new ArrayList<>()).add(entry);return pools;}).getOrDefault(group,List.of());}
    /**
     * Expects exactly one available weapons entry per indexed gun. The level check uses player
     * level 50 and mission level 1, which gives a ceiling of min(50, 1+9) = 10.
     */
    public void verify(){long gunCount=available.stream().filter(entry->entry.group.equals("weapons")).count();if(gunCount!=TimelessAPI.getAllCommonGunIndex().size())throw new IllegalStateException("Missing gun reward entries");for(Entry entry:eligible("weapons",50,1))if(entry.level>=20)throw new IllegalStateException("High-tier gun leaked into easy contract");ArmedMod.LOG.info("REWARD_SMOKE verified {} gun variants, level gates and {} entries",gunCount,available.size());}
    /**
     * Rolls use a Random built from the seed, so the same seed, level and catalog give the same
     * rewards. Each fixed loot line passes when a draw is at most its chance times the level
     * multiplier, capped at 1, and its count is uniform in min to max. Integrated groups run in
     * sorted order, and each uses its own Random seeded with seed XOR the group's hash. So one
     * group's result does not depend on how many draws other groups used.
     */
    public List<ItemStack> roll(Settings.Definition mission,int level,long seed){Random random=new Random(seed);double multiplier=Progression.multiplier(level);List<ItemStack> out=new ArrayList<>();for(Settings.Loot loot:mission.loot){if(loot.min<1||loot.max<loot.min||loot.max>64||loot.chance<0||loot.chance>1)throw new IllegalArgumentException("Invalid reward definition");if(random.nextDouble()<=Math.min(1,loot.chance*multiplier)){ItemStack stack=stack(loot.item,loot.nbt,loot.min+random.nextInt(loot.max-loot.min+1));if(!stack.m_41619_())out.add(stack);}}if(!mission.integratedLoot)return out;for(String group:config.chances.keySet().stream().sorted().toList()){List<Entry> candidates=eligible(group,level,mission.minLevel);Random poolRandom=new Random(seed^group.hashCode());if(candidates.isEmpty()||poolRandom.nextDouble()>Math.min(1,config.chances.get(group)*multiplier))continue;int pick=RewardRules.pick(candidates.stream().map(entry->entry.weight).toList(),poolRandom);Entry chosen=candidates.get(pick);ItemStack stack=stack(chosen.item,chosen.nbt,chosen.min+poolRandom.nextInt(chosen.max-chosen.min+1));if(!stack.m_41619_())out.add(stack);}return out;}
    /**
     * Copies each definition through a JSON round trip, so the added preview lines do not change
     * the shared settings. The player level is raised to the mission's minLevel. For example,
     * level 5 on a minLevel-30 mission uses ceiling min(30, 39) = 30. Each group that has
     * candidates adds one line: the first candidate, the group's base chance without the
     * multiplier, and the pool size in its label.
     */
    public List<Settings.Definition> preview(Settings settings,int level){List<Settings.Definition> out=new ArrayList<>();for(Settings.Definition source:settings.missions){Settings.Definition mission=ArmedMod.JSON.fromJson(ArmedMod.JSON.toJson(source),Settings.Definition.class);if(mission.integratedLoot)for(String group:config.chances.keySet().stream().sorted().toList()){List<Entry> candidates=eligible(group,Math.max(level,mission.minLevel),mission.minLevel);if(candidates.isEmpty())continue;Entry first=candidates.get(0);Settings.Loot loot=new Settings.Loot(first.item,first.min);loot.max=first.max;loot.nbt=first.nbt;loot.chance=config.chances.get(group);loot.pool=group+" ("+candidates.size()+" options)";mission.loot.add(loot);}out.add(mission);}return out;}
}
