/*
 * Builds the mod's runtime settings from files in a folder under the Forge config directory,
 * writing a default for any missing key or file and saving it back. load() starts from the field
 * defaults, reads general, performance and integration TOML values through range-checked helpers,
 * then for each of six built-in indexes builds a default Faction and Definition, overlays its JSON
 * file, upgrades older mission files and validates the result. Any invalid value throws, so no
 * partly filled Settings is returned. mission and faction search the lists that load fills.
 */
package nl.caltevel.armed;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraftforge.fml.loading.FMLPaths;

public final class Settings {
  /**
   * Stays empty unless general.toml sets cooldown_bypass_permission.
   */
  public String cooldownBypassPermission = "";
  /**
   * These initial values match the defaults load passes to number(), which also enforces each
   * range.
   */
  public int cooldown = 60, offlineTimeout = 15, inactivity = 45, maxMissions = 6, maxParty = 4, maxNPCs = 64, blocksPerTick = 128, searchBudget = 80, minDistance = 256, maxDistance = 1200, spawnDistance = 256, decisionTicks = 12, surveyColumns = 32, maxCut = 6, maxFill = 8, searchTimeout = 180, placementTimeout = 600;
  public boolean requireWG = false, vault = true, freeWithoutVault = true, generateChunks = true, debug = false;
  public List<String> dimensions = List.of("minecraft:overworld"), biomes = List.of();
  public List<Definition> missions = new ArrayList<>();
  public List<Faction> factions = new ArrayList<>();
  /**
   * The (id, count) constructor sets min and max to the same count, so the quantity is fixed;
   * chance starts at 1.
   */
  public static final class Loot { public String item, nbt = "", pool = ""; public int min = 1, max = 1; public double chance = 1d; public Loot() {} public Loot(String id, int count) { item = id; min = max = count; } }
  /**
   * rewardRevision records which loot upgrades a mission file has had; load raises it to 2.
   */
  public static final class Definition { public boolean integratedLoot = true; public String id, name, faction, description, difficulty, permission = ""; public int minLevel = 1, rewardRevision = 0, xp = 150, enemies = 6, minutes = 20, cooldown = -1, variation = 0; public double fee = 500, payout = 2000; public List<Loot> loot = new ArrayList<>(); public List<String> objectives = new ArrayList<>(); }
  public static final class Faction { public String id, gun = "tacz:ak47"; public List<String> roleGuns = new ArrayList<>(); public double damageMultiplier = .45, health = 30, armor = 4, spread = 4, reaction = .8, morale = .25; public int heals = 2, ammo = 120, flankDecisionChance = 5; public double preferredRange = 24, healAmount = 8; }
  /**
   * Any id without a case, including custom faction ids, is returned unchanged as its own display
   * name.
   */
  public static String factionName(String id) { return switch(id) { case "bandits" -> "Bandits"; case "organized_crime" -> "The Black Ash Syndicate"; case "cartel" -> "Cartel"; case "military" -> "Military Group"; case "elite_military" -> "The Haven Accord"; case "mercenaries" -> "Nomads"; default -> id; }; }
  /**
   * The first match wins if ids repeat; an unknown id throws IllegalArgumentException.
   */
  public Definition mission(String id) { return missions.stream().filter(m -> m.id.equals(id)).findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown contract")); }
  /**
   * orElseThrow with no supplier throws NoSuchElementException for an unknown id.
   */
  public Faction faction(String id) { return factions.stream().filter(m -> m.id.equals(id)).findFirst().orElseThrow(); }
  /**
   * A missing key is written with its default first, so the saved file lists it. intValue
   * truncates, so 60.9 becomes 60. A non-number fails the cast, and a value outside min..max
   * throws, which aborts load.
   */
  private static int number(CommentedFileConfig c, String key, int value, int min, int max) { if (!c.contains(key)) c.set(key, value); int n=((Number)c.get(key)).intValue(); if (n<min||n>max) throw new IllegalArgumentException(key+" outside "+min+".."+max); return n; }
  /**
   * A missing key is stored first; the unchecked get is unboxed to boolean, so a non-boolean value
   * fails with a cast error.
   */
  private static boolean flag(CommentedFileConfig c, String key, boolean value) { if (!c.contains(key)) c.set(key, value); return c.get(key); }

  public static Settings load() throws Exception {
    var s = new Settings();
    var root=FMLPaths.CONFIGDIR.get().resolve("caltevel-armed-npcs"); Files.createDirectories(root);
    // sync() makes load and save act on the file immediately; try-with-resources closes it after
    // each section.
    try(var c=CommentedFileConfig.builder(root.resolve("general.toml")).sync().build()){c.load();
      // The lower bound for maximum_distance is the minDistance just read, so this order matters:
      // with minimum_distance 500, a maximum_distance of 400 throws.
      s.cooldown=number(c,"contract_cooldown_minutes",60,0,10080); s.offlineTimeout=number(c,"offline_mission_timeout_minutes",15,1,1440); s.inactivity=number(c,"inactivity_timeout_minutes",45,5,1440); s.maxParty=number(c,"maximum_party_size",4,1,16); s.minDistance=number(c,"minimum_distance",256,64,10000); s.maxDistance=number(c,"maximum_distance",1200,s.minDistance,20000); s.spawnDistance=number(c,"spawn_exclusion_radius",256,32,10000); s.debug=flag(c,"debug",false);
      // The list casts are unchecked, so wrong element types only fail where the lists are later
      // used. save() writes back any defaults added above.
      if(!c.contains("dimensions")) c.set("dimensions",s.dimensions); s.dimensions=(List<String>)c.get("dimensions"); if(!c.contains("allowed_biomes")) c.set("allowed_biomes",s.biomes); s.biomes=(List<String>)c.get("allowed_biomes"); if(!c.contains("cooldown_bypass_permission")) c.set("cooldown_bypass_permission",""); s.cooldownBypassPermission=(String)c.get("cooldown_bypass_permission"); c.save();}
    try(var c=CommentedFileConfig.builder(root.resolve("performance.toml")).sync().build()){c.load();
      s.maxMissions=number(c,"maximum_active_missions",6,1,30); s.maxNPCs=number(c,"maximum_active_npcs",64,1,256); s.blocksPerTick=number(c,"world_operations_per_tick",128,1,1024); s.searchBudget=number(c,"location_search_attempts",80,1,500);
      // One-time migration: back up an existing file that already had the chunk generation key,
      // then re-enable chunk generation. The revision marker keeps this from running again.
      if(!c.contains("terrain_search_revision")){c.set("terrain_search_revision",2);if(c.contains("allow_new_chunk_generation"))Files.copy(root.resolve("performance.toml"),root.resolve("performance.pre-0.3.0.toml"),StandardCopyOption.REPLACE_EXISTING);c.set("allow_new_chunk_generation",true);ArmedMod.LOG.info("Terrain search revision 2: bounded chunk generation enabled; previous performance settings backed up. Administrators may disable allow_new_chunk_generation again.");}
      // Read after the migration so a value forced to true there takes effect now; later edits by
      // administrators are kept because the revision key stops it from running again.
      s.generateChunks=flag(c,"allow_new_chunk_generation",true); s.surveyColumns=number(c,"terrain_columns_per_work_turn",32,1,128); s.maxCut=number(c,"maximum_terrain_cut",6,0,8); s.maxFill=number(c,"maximum_foundation_fill",8,0,8); s.searchTimeout=number(c,"location_search_timeout_seconds",180,30,1800); s.placementTimeout=number(c,"placement_timeout_seconds",600,60,3600); s.decisionTicks=number(c,"ai_decision_interval_ticks",12,4,100); c.save();}
    try(var c=CommentedFileConfig.builder(root.resolve("integrations.toml")).sync().build()){c.load(); s.requireWG=flag(c,"require_worldguard_on_standalone_forge",false); s.vault=flag(c,"vault_enabled",true); s.freeWithoutVault=flag(c,"free_contracts_without_vault",true);
      // The comment is set on every load, so edits to it in the file are overwritten.
      c.setComment("vault_enabled","Use Vault when available. free_contracts_without_vault enables free entry and item-only rewards on standalone servers; set it false to require an economy."); c.save();}
    // Parallel arrays: index i pairs a mission id, display name, faction id and difficulty label.
    var ids=new String[]{"roadblock","shipment","drug_lab","checkpoint","extraction","blacksite"}; var names=new String[]{"Bandit Roadblock","Stolen Shipment","Drug Lab Takeover","Military Checkpoint","Prisoner Extraction","Blacksite Assault"}; var fs=new String[]{"bandits","organized_crime","cartel","military","mercenaries","elite_military"}; var diff=new String[]{"Easy","Medium","Medium","Hard","Hard","Extreme"};
    var goals=new String[][]{{"Neutralize bandits","Recover stolen supplies"},{"Recover guarded cargo","Return cargo to extraction"},{"Neutralize guards","Secure laboratory equipment","Recover contraband"},{"Neutralize soldiers","Defeat commander","Retrieve access card","Unlock supplies"},{"Neutralize guards","Free prisoner","Escort prisoner to extraction"},{"Disable security terminals","Defeat elite squads and commander","Recover classified cargo"}};
    // Index i scales every default. For i=3: health 39, armor 8, spread 4.05, reaction 0.9, damage
    // 0.50, xp 375, minLevel 20, 10 enemies, 24 minutes, fee 2000, payout 9500, and a first reward
    // of 5 items at chance 1, then single items at .65, .24 and .07. An existing JSON file
    // replaces these defaults. A minLevel below the built-in one is raised and the file rewritten.
    // Files below revision 1 are backed up, gain each default loot entry whose item and nbt are
    // not already present, and take the default xp.
    for(int i=0;i<6;i++){var f=new Faction(); f.id=fs[i]; f.health=24+i*5; f.armor=2+i*2; f.spread=6-i*.65; f.reaction=1.2-i*.1; f.gun=(i==1)?"tacz:glock_17":"tacz:ak47"; f.damageMultiplier=.35+i*.05; f.morale=(i==0)?.40:(i==4)?.10:.25; f.flankDecisionChance=(i==5)?2:(i==1?3:5); f.preferredRange=(i==1)?14:(i==5?30:24); f.roleGuns=List.of(f.gun,"tacz:glock_17",f.gun,"tacz:m870",i<3?"tacz:ak47":"tacz:m4a1","tacz:sks_tactical"); var loadedFaction=read(root,"factions/"+f.id+".json",f,Faction.class); validate(loadedFaction); s.factions.add(loadedFaction); var d=new Definition(); d.id=ids[i]; d.xp=150+i*75; d.rewardRevision=1; d.minLevel=new int[]{1,5,10,20,30,40}[i]; d.name=names[i]; d.faction=fs[i]; d.difficulty=diff[i]; d.enemies=4+i*2; d.minutes=15+i*3; d.fee=500+i*500; d.payout=2000+i*2500; d.objectives=List.of(goals[i]); d.description=String.join(". ",goals[i])+"."; String[][] rewards={{"minecraft:iron_ingot","minecraft:crossbow","minecraft:emerald","minecraft:golden_apple"},{"minecraft:gold_ingot","minecraft:diamond","minecraft:ender_pearl","minecraft:enchanted_golden_apple"},{"minecraft:blaze_rod","minecraft:brewing_stand","minecraft:nether_wart","minecraft:diamond"},{"minecraft:iron_block","minecraft:diamond","minecraft:totem_of_undying","minecraft:netherite_scrap"},{"minecraft:golden_apple","minecraft:ender_eye","minecraft:totem_of_undying","minecraft:netherite_upgrade_smithing_template"},{"minecraft:netherite_scrap","minecraft:nether_star","minecraft:enchanted_golden_apple","minecraft:echo_shard"}}; for(int k=0;k<rewards[i].length;k++){var r=new Loot(rewards[i][k],k==0?2+i:1); r.chance=k==0?1:(k==1?.65:(k==2?.24:.07)); d.loot.add(r);} if(i==2){var contraband=new Loot("caltevel_drugs:cocaine_finished",2); contraband.chance=.35; d.loot.add(contraband);} var loaded=read(root,"missions/"+d.id+".json",d,Definition.class); if(loaded.minLevel<d.minLevel){loaded.minLevel=d.minLevel;Files.writeString(root.resolve("missions/"+d.id+".json"),ArmedMod.JSON.toJson(loaded));} if(loaded.rewardRevision<1){var file=root.resolve("missions/"+d.id+".json");Files.copy(file,file.resolveSibling(d.id+".pre-0.3.0.json"),StandardCopyOption.REPLACE_EXISTING);for(var extra:d.loot) if(loaded.loot.stream().noneMatch(old->old.item.equals(extra.item)&&Objects.equals(old.nbt,extra.nbt))) loaded.loot.add(extra);loaded.rewardRevision=1;loaded.xp=d.xp;Files.writeString(file,ArmedMod.JSON.toJson(loaded));}
      // New files are written with rewardRevision 1, so they also pass through this step once. It
      // backs up the file, drops the listed loot entries and stores revision 2.
      if(loaded.rewardRevision<2){var file=root.resolve("missions/"+d.id+".json");Files.copy(file,file.resolveSibling(d.id+".pre-0.4.0.json"),StandardCopyOption.REPLACE_EXISTING);loaded.loot.removeIf(r->(r.item.equals("tacz:modern_kinetic_gun")&&r.nbt.contains("tacz:m4a1"))||(r.item.equals("tacz:ammo")&&r.nbt.contains("tacz:556x45"))||r.item.equals("survival_instinct:bandage")||r.item.equals("survival_instinct:body_armor_plate_ii")||(r.item.equals("caltevel_weapon_cosmetics:expansion_blueprint")&&r.nbt.contains("atlas.antique")));loaded.rewardRevision=2;Files.writeString(file,ArmedMod.JSON.toJson(loaded));}
    // The enemy limit uses maxNPCs, so performance.toml must be read before the missions. A check
    // that fails here throws after the migrations above have already rewritten the file. isFinite
    // rejects NaN and infinite fees and payouts.
    if(loaded.minLevel<1||loaded.minLevel>50) throw new IllegalArgumentException("Invalid minimum level for "+d.id); if(loaded.enemies<1||loaded.enemies>s.maxNPCs||loaded.fee<0||!Double.isFinite(loaded.fee)||loaded.payout<0||!Double.isFinite(loaded.payout)) throw new IllegalArgumentException("Invalid mission "+d.id); s.missions.add(loaded);}
    return s;
  }
  /**
   * Throws IllegalArgumentException on a null faction, id or gun, or any checked value out of
   * range. isFinite rejects NaN, which would otherwise pass every comparison.
   */
  public static void validate(Faction f){if(f==null||f.id==null||f.gun==null||!Double.isFinite(f.health)||f.health<1||f.health>1000||!Double.isFinite(f.spread)||f.spread<.1||f.spread>45||!Double.isFinite(f.damageMultiplier)||f.damageMultiplier<0||f.damageMultiplier>10||f.ammo<0||f.ammo>10000||f.heals<0||f.heals>50||f.flankDecisionChance<1||f.flankDecisionChance>100||f.preferredRange<4||f.preferredRange>48) throw new IllegalArgumentException("Invalid faction configuration");}
  /**
   * Writes the defaults as JSON only when the file is absent, with CREATE_NEW, then always parses
   * the file as it is on disk. A null parse result, such as from an empty file, throws with the
   * path.
   */
  private static <T> T read(Path root,String path,T defaults,Class<T> type)throws Exception{var p=root.resolve(path); Files.createDirectories(p.getParent()); if(!Files.exists(p)) Files.writeString(p,ArmedMod.JSON.toJson(defaults),StandardOpenOption.CREATE_NEW); T value=ArmedMod.JSON.fromJson(Files.readString(p),type); if(value==null) throw new IllegalArgumentException("Empty config "+p); return value;}
}
