// Stand-in for Forge's mod loader and the game's server/client start: constructs the mod, posts its events, runs the server (and client), reads stdin.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;
import com.mojang.logging.LogUtils;
import com.tacz.guns.api.entity.*;
import java.io.*;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.client.*;
import net.minecraft.commands.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.*;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.*;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.*;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.*;
import net.minecraftforge.fml.javafmlmod.*;
import net.minecraftforge.fml.loading.*;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.GameData;
import org.slf4j.Logger;

/** One game: main() runs it from the console; start(...) gives tests a handle in-process. The mods are loaded once per JVM. */
public final class Launcher {
    public static final String PLAYER = "Dev";
    private static final Logger LOG = LogUtils.getLogger();
    private static final List<Class<?>> MODS = new ArrayList<>(), CLASSES = new ArrayList<>();
    private static Minecraft mc;
    private static ClassLoader base; // the context class loader the game started with
    public final MinecraftServer server;
    public final ServerPlayer player;
    private Object bukkit; // the Bukkit server on a hybrid start

    /** `--client` (or -Dstandin.client=true) runs the client too; the game folder is the working directory. */
    public static void main(String[] args) throws Exception {
        Launcher game = start(Path.of(""), List.of(args).contains("--client") || Boolean.getBoolean("standin.client"));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> { try (var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) { for (String l; (l = in.readLine()) != null; ) lines.add(l.trim()); } catch (IOException ignored) {} }, "stdin");
        reader.setDaemon(true);
        reader.start();
        int hold = 0; // one line a tick; `wait n` holds the next lines for n ticks
        for (long next = System.nanoTime(); game.running(); ) {
            String line = hold > 0 ? null : lines.poll();
            if (hold > 0) hold--;
            else if (line != null && line.startsWith("wait ")) hold = Integer.parseInt(line.substring(5).trim());
            else if (line != null && !line.isEmpty()) game.run(line);
            if (!game.running()) break;
            game.tick(1);
            long sleep = (next += 50_000_000L) - System.nanoTime();
            // Ticks are paced at 50 ms, and when behind, the schedule restarts from now, unlike
            // the game's server loop, which runs missed ticks back to back to catch up.
            if (sleep > 0) Thread.sleep(sleep / 1_000_000); else next = System.nanoTime();
        }
        game.stop();
        System.exit(0);
    }

    /** Loads the mods (first call), starts a server with its config in dir/config and world in dir/world, logs the operator in. */
    public static Launcher start(Path dir, boolean client) throws Exception {
        dir = dir.toAbsolutePath().normalize();
        FMLPaths.loadAbsolutePaths(dir);
        if (base == null) base = Thread.currentThread().getContextClassLoader();
        if (MODS.isEmpty()) load(dir, client);
        if (client && mc == null) client(dir);
        if (client) ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get()); // this game folder's client options
        return new Launcher(dir, client && mc != null);
    }

    // Forge's part: each mods.toml on the classpath names mods whose @Mod classes sit beside it; construct them, post the mod-bus events.
    private static void load(Path dir, boolean client) throws Exception {
        if (client) FMLEnvironment.dist = Dist.CLIENT;
        Bootstrap.m_135870_();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Mods are found through META-INF/mods.toml resources on the context class loader, not by
        // scanning jars in the game folder's mods directory as FML does.
        for (URI uri : Collections.list(loader.getResources("META-INF/mods.toml")).stream().map(u -> URI.create(u.toString())).toList()) {
            if (uri.getScheme().equals("jar")) try { FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException ignored) {}
            Path toml = Path.of(uri), root = toml.getParent().getParent();
            Config mods = new TomlParser().parse(Files.readString(toml));
            Set<String> ids = new HashSet<>();
            for (Config m : mods.<List<Config>>get("mods")) ids.add(m.get("modId"));
            // Only whether a mandatory dependency is loaded gets checked here, while FML also
            // enforces its versionRange and ordering.
            for (String id : ids) for (Config d : mods.<List<Config>>getOrElse(List.of("dependencies", id), List.of()))
                if (Boolean.TRUE.equals(d.get("mandatory")) && !ModList.get().isLoaded(d.get("modId"))) throw new IllegalStateException("Mod " + id + " needs " + d.get("modId"));
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class") && !f.endsWith("module-info.class"))::iterator) {
                    String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                    Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, loader);
                    CLASSES.add(c);
                    if (c.isAnnotationPresent(Mod.class) && ids.contains(c.getAnnotation(Mod.class).value())) MODS.add(c);
                }
            }
        }
        if (MODS.isEmpty()) throw new IllegalStateException("No mod: no META-INF/mods.toml with its @Mod class on the classpath");
        for (Class<?> c : MODS) { LOG.info("Constructing mod {}", c.getAnnotation(Mod.class).value()); c.getConstructor().newInstance(); }
        AutomaticEventSubscriber.inject(CLASSES);
        GameData.postRegisterEvents();
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new EntityAttributeCreationEvent(DefaultAttributes.MODDED));
        bus.post(new RegisterCapabilitiesEvent());
    }

    // The client's part of the load; in a JVM whose mods were loaded without it (an earlier test) it also registers the client-only subscribers.
    private static void client(Path dir) {
        System.setProperty("java.awt.headless", "true");
        if (FMLEnvironment.dist != Dist.CLIENT) {
            FMLEnvironment.dist = Dist.CLIENT;
            AutomaticEventSubscriber.inject(CLASSES.stream().filter(c -> c.isAnnotationPresent(Mod.EventBusSubscriber.class) && !List.of(c.getAnnotation(Mod.EventBusSubscriber.class).value()).contains(Dist.DEDICATED_SERVER)).toList());
        }
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        mc = new Minecraft(dir.toFile(), 854, 480);
        bus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        bus.post(new EntityRenderersEvent.RegisterRenderers());
        mc.createEntityRenderers();
    }

    private Launcher(Path dir, boolean client) throws Exception {
        server = new MinecraftServer(dir.resolve("world"), !client);
        hybrid(System.getProperty("standin.plugins", ""));
        vanillaCommands(server.m_129892_().m_82094_());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOG.info("Server started in {}{}", dir, client ? " with the client" : "");
        server.m_6846_().m_5749_(profile(PLAYER));
        // The client smoke harness starts from the title screen, so the client then stays there.
        player = login(PLAYER, client && !Boolean.getBoolean("caltevel.armed.clientSmoke"));
    }

    /**
     * -Dstandin.plugins=Vault,WorldGuard,... makes a hybrid server: the Bukkit-side stand-ins (stubs/plugins, installed
     * beside this launcher) load in a class loader of their own, which becomes the thread's context class loader, where
     * a hybrid server exposes Bukkit; their server enables the plugins named. Without it the server is standalone Forge.
     */
    private void hybrid(String plugins) throws Exception {
        ClassLoader loader = base;
        if (!plugins.isBlank()) {
            Path jar = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("../../plugins/1.0.0/plugins-1.0.0.jar").normalize();
            loader = new java.net.URLClassLoader("bukkit", new java.net.URL[] { jar.toUri().toURL() }, base);
            bukkit = Class.forName("org.bukkit.craftbukkit.CraftServer", true, loader).getConstructor(MinecraftServer.class, String.class).newInstance(server, plugins);
            LOG.info("Hybrid server: Bukkit plugins {} from {}", plugins, jar);
        }
        Thread.currentThread().setContextClassLoader(loader);
    }

    public boolean running() { return server.isRunning() && (mc == null || mc.isRunning()); }

    /** n game ticks: the server's (with its tick events), then the client's. */
    public void tick(int n) { for (int i = 0; i < n && running(); i++) { server.tickServer(); if (mc != null) mc.tickClient(); } }

    /** The stopping event, every player logged out (and saved), the stopped event. */
    public void stop() {
        if (mc != null) mc.disconnect();
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) logout(p);
        server.stopServer();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        LOG.info("Server stopped");
    }

    private static GameProfile profile(String name) { return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name); }

    private ServerPlayer login(String name, boolean connectClient) throws Exception {
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), profile(name));
        // Player data is read from an SNBT text file under playerdata, where the game keeps
        // compressed NBT .dat files.
        Path saved = server.m_129843_(LevelResource.f_78182_).resolve("playerdata/" + p.m_20148_() + ".snbt");
        if (Files.exists(saved)) p.m_20258_(TagParser.m_129359_(Files.readString(saved)));
        server.m_6846_().join(p);
        if (connectClient) mc.connect(p.m_284548_(), p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    private void logout(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_6846_().m_11286_(p);
    }

    /** Runs a command or verb as the operator player; returns what was printed meanwhile (chat, command output). */
    public String run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { out.write(b); said.write(b); }
            @Override public void write(byte[] b, int off, int len) { out.write(b, off, len); said.write(b, off, len); }
        }, true, StandardCharsets.UTF_8));
        try { verb(player, line.trim()); } catch (Exception e) { System.out.println("[launcher] " + line + ": " + (e instanceof java.lang.reflect.InvocationTargetException i ? i.getCause() : e)); } finally { System.setOut(out); }
        return said.toString(StandardCharsets.UTF_8);
    }

    private void verb(ServerPlayer p, String line) throws Exception {
        String[] a = line.split("\\s+");
        String rest = line.substring(a[0].length()).trim(), after1 = a.length > 2 ? rest.substring(a[1].length()).trim() : "";
        if ((a[0].equals("click") || a[0].equals("screenshot")) && mc == null) throw new IllegalStateException("no client (start with the client flag)");
        switch (a[0]) {
            case "use", "place" -> { BlockPos at = pos(a, 1, p); System.out.println("[" + a[0] + "] " + click(p, at, a[0].equals("use")) + ", now " + p.m_9236_().m_8055_(at)); }
            case "sneak" -> { p.m_20260_(a[1].equals("on")); System.out.println("[sneak] " + (p.m_6144_() ? "on" : "off")); }
            case "break" -> { // BreakEvent, then playerWillDestroy and the removal with drops
                BlockPos at = pos(a, 1, p);
                BlockState s = p.m_9236_().m_8055_(at);
                boolean cancelled = MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(p.m_9236_(), at, s, p));
                // Drops come from the level's destroy call whatever is held, and the held item
                // takes no wear, while the game's break path checks for the right tool and calls
                // the item's mining hook.
                if (!cancelled) { s.m_60734_().m_5707_(p.m_9236_(), at, s, p); p.m_9236_().m_46953_(at, true, p); }
                System.out.println("[break] " + (cancelled ? "cancelled" : "broken, now " + p.m_9236_().m_8055_(at)));
            }
            case "interact" -> {
                Entity e = target(p, a[1], x -> true);
                var event = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, e);
                // Only the Forge event runs: when it is not cancelled, the game would go on to the
                // entity's own interact and the held item's interaction, and neither is called
                // here.
                System.out.println("[interact] " + e + " " + (MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS));
            }
            case "packet" -> { // the mod's Network.action(action, value): what its screen buttons send
                SimpleChannel.sender = () -> p;
                try { Class.forName(MODS.get(0).getPackageName() + ".Network").getMethod("action", String.class, String.class).invoke(null, a[1], after1); }
                finally { SimpleChannel.sender = null; }
            }
            // With no count, the whole held stack is thrown, where the game's drop key throws a
            // single item unless control is held.
            case "drop" -> { // Q: throw the held stack (or that many of it) in front of the player
                ItemStack held = p.m_21205_(); int n = a.length > 1 ? Math.min(Integer.parseInt(a[1]), held.m_41613_()) : held.m_41613_();
                ItemStack thrown = held.m_41777_(); thrown.m_41764_(n); held.m_41774_(n);
                System.out.println("[drop] " + p.m_36176_(thrown, true));
            }
            case "shoot" -> { // the held TaCZ gun fired at the entity's eyes (the left button); drawn or reloaded when it must be
                Entity e = target(p, a[1], x -> x instanceof LivingEntity l && l.m_6084_());
                Vec3 d = e.m_146892_().m_82546_(p.m_146892_());
                IGunOperator gun = IGunOperator.fromLivingEntity(p);
                ShootResult r = gun.shoot(() -> (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))), () -> (float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90F);
                if (r == ShootResult.NOT_DRAW) gun.draw(p::m_21205_); else if (r == ShootResult.NO_AMMO) gun.reload();
                System.out.println("[shoot] " + r + " at " + e + ", health " + ((LivingEntity) e).m_21223_());
            }
            case "explode" -> { BlockPos at = pos(a, 1, p); p.m_9236_().m_254849_(null, at.m_123341_() + .5, at.m_123342_() + .5, at.m_123343_() + .5, a.length > 4 ? Float.parseFloat(a[4]) : 4F, Level.ExplosionInteraction.TNT); System.out.println("[explode] now " + p.m_9236_().m_8055_(at)); }
            case "login" -> login(a[1], false);
            case "logout" -> logout(Objects.requireNonNull(server.m_6846_().m_11255_(a[1]), a[1]));
            case "as" -> verb(Objects.requireNonNull(server.m_6846_().m_11255_(a[1]), a[1]), after1);
            case "wait" -> tick(Integer.parseInt(a[1]));
            case "balance", "region", "permission" -> { // set up Vault balances, WorldGuard regions, Bukkit permissions (hybrid)
                if (bukkit == null) throw new IllegalStateException("standalone Forge (start with -Dstandin.plugins=...)");
                System.out.println("[" + a[0] + "] " + bukkit.getClass().getMethod("command", ServerPlayer.class, String.class).invoke(bukkit, p, line));
            }
            case "claim" -> { // claim x y z radius: a gzbaseprotection claim
                Class<?> data = Class.forName("com.caltevel.baseprotection.logic.ClaimData");
                System.out.println("[claim] " + data.getMethod("claim", ServerLevel.class, BlockPos.class, int.class).invoke(data.getMethod("get", MinecraftServer.class).invoke(null, server), p.m_284548_(), pos(a, 1, p), Integer.parseInt(a[4])));
            }
            case "click" -> System.out.println("[click] " + (mc.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0) ? "taken" : "not taken") + " on " + mc.f_91080_);
            case "screenshot" -> Screenshot.m_92295_(mc.f_91069_, a[1] + ".png", mc.m_91385_(), m -> System.out.println("[screenshot] " + m.getString()));
            default -> System.out.println("[command] " + line + " -> " + server.m_129892_().m_230957_(p.m_20203_(), line));
        }
    }

    // A right click on the top face of the block at pos: RightClickBlock, then the block's use (`use` only), then the held item's use.
    private static InteractionResult click(ServerPlayer p, BlockPos pos, boolean useBlock) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + .5, pos.m_123342_() + 1, pos.m_123343_() + .5), Direction.UP, pos, false);
        var event = new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // The block's use runs whenever the verb is `use`, while the game skips it for a sneaking
        // player holding an item and obeys the event's useBlock and useItem settings, neither of
        // which is read here.
        InteractionResult r = useBlock ? p.m_9236_().m_8055_(pos).m_60664_(p.m_9236_(), p, InteractionHand.MAIN_HAND, hit) : InteractionResult.PASS;
        return r.m_19077_() ? r : p.m_21120_(InteractionHand.MAIN_HAND).m_41661_(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
    }

    // The entity a verb names: the nearest non-player the filter takes within 64 blocks (`nearest`), else the one with that UUID.
    private static Entity target(ServerPlayer p, String which, Predicate<Entity> filter) {
        return which.equals("nearest") ? p.m_284548_().m_6249_(p, p.m_20191_().m_82400_(64), x -> filter.test(x) && !(x instanceof Player)).stream().min(Comparator.comparingDouble(p::m_20280_)).orElseThrow()
                : p.m_284548_().m_8791_(UUID.fromString(which));
    }

    // Coordinates from words i..i+2; `~` is relative to the entity.
    private static double[] coords(String[] a, int i, Entity e) {
        double[] origin = {e.m_20185_(), e.m_20186_(), e.m_20189_()}, c = new double[3];
        for (int k = 0; k < 3; k++) c[k] = a[i + k].startsWith("~") ? origin[k] + (a[i + k].length() > 1 ? Double.parseDouble(a[i + k].substring(1)) : 0) : Double.parseDouble(a[i + k]);
        return c;
    }
    private static BlockPos pos(String[] a, int i, Entity e) { double[] c = coords(a, i, e); return BlockPos.m_274561_(c[0], c[1], c[2]); }

    // The few vanilla commands the runs need (permission 2, stop 4), their arguments read plainly from the rest of the line.
    private interface Run { int run(CommandContext<CommandSourceStack> c, String[] a) throws CommandSyntaxException; }
    private static void command(CommandDispatcher<CommandSourceStack> d, String name, Run r) {
        // Each command takes one greedy string split on whitespace, so players are given by name
        // only, and vanilla's typed arguments, selectors such as @p included, are not parsed.
        d.register(Commands.m_82127_(name).requires(s -> s.m_6761_(2)).then(Commands.m_82129_("args", StringArgumentType.greedyString()).executes(c -> r.run(c, StringArgumentType.getString(c, "args").trim().split("\\s+")))));
    }
    private void vanillaCommands(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("stop").requires(s -> s.m_6761_(4)).executes(c -> { server.m_7570_(false); return say(c, "Stopping the server"); }));
        command(d, "tp", (c, a) -> { // tp [player] x y z
            ServerPlayer e = a.length == 4 ? player(a[0]) : c.getSource().m_81375_();
            double[] t = coords(a, a.length - 3, e);
            e.m_8999_(e.m_284548_(), t[0], t[1], t[2], e.m_146908_(), e.m_146909_());
            return say(c, "Teleported " + e.m_7755_().getString() + " to " + t[0] + ", " + t[1] + ", " + t[2]);
        });
        command(d, "give", (c, a) -> { // give player item[{nbt}] [count]
            String[] item = a[1].split("(?=\\{)", 2);
            ResourceLocation id = new ResourceLocation(item[0]);
            if (!BuiltInRegistries.f_257033_.m_7804_(id)) throw fail("Unknown item '" + id + "'");
            ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), a.length > 2 ? Integer.parseInt(a[2]) : 1);
            if (item.length > 1) stack.m_41751_(TagParser.m_129359_(item[1]));
            String gave = "Gave " + stack.m_41613_() + " [" + stack.m_41786_().getString() + "] to " + a[0];
            player(a[0]).m_150109_().m_36054_(stack);
            return say(c, gave);
        });
        command(d, "clear", (c, a) -> { // clear player [item]
            var slots = player(a[0]).m_150109_().f_35974_;
            int n = 0;
            for (int i = 0; i < slots.size(); i++) if (a.length < 2 || BuiltInRegistries.f_257033_.m_7981_(slots.get(i).m_41720_()).toString().equals(a[1])) { n += slots.get(i).m_41613_(); slots.set(i, ItemStack.f_41583_); }
            return say(c, "Removed " + n + " item(s) from player " + a[0]);
        });
        // No replace, destroy or keep mode and no block NBT are read, unlike vanilla setblock.
        command(d, "setblock", (c, a) -> { // setblock x y z block[property=value,...]
            BlockPos at = pos(a, 0, c.getSource().m_81375_());
            String[] block = a[3].split("[\\[\\]]");
            if (!BuiltInRegistries.f_256975_.m_7804_(new ResourceLocation(block[0]))) throw fail("Unknown block type '" + block[0] + "'");
            CompoundTag tag = new CompoundTag(), props = new CompoundTag();
            tag.m_128359_("Name", block[0]);
            if (block.length > 1) for (String kv : block[1].split(",")) props.m_128359_(kv.split("=")[0], kv.split("=")[1]);
            tag.m_128365_("Properties", props);
            c.getSource().m_81372_().m_7731_(at, NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag), 3);
            return say(c, "Changed the block at " + at.m_123341_() + ", " + at.m_123342_() + ", " + at.m_123343_());
        });
        // The position is required and no NBT is taken, where vanilla summon defaults to the
        // source's position and accepts entity NBT.
        command(d, "summon", (c, a) -> { // summon entity_type x y z
            ResourceLocation id = new ResourceLocation(a[0]);
            if (!BuiltInRegistries.f_256780_.m_7804_(id)) throw fail("Can't find element '" + id + "' of type 'minecraft:entity_type'");
            double[] t = coords(a, 1, c.getSource().m_81375_());
            Entity e = BuiltInRegistries.f_256780_.m_7745_(id).m_20615_(c.getSource().m_81372_());
            if (e != null) e.m_7678_(t[0], t[1], t[2], 0, 0);
            if (e == null || !c.getSource().m_81372_().m_7967_(e)) throw fail("Unable to summon entity");
            return say(c, "Summoned new " + e.m_7755_().getString());
        });
        command(d, "time", (c, a) -> { // time set day|noon|night|midnight|<ticks>
            if (!a[0].equals("set") || a.length < 2) throw fail("Unknown or incomplete command");
            long t = switch (a[1]) { case "day" -> 1000; case "noon" -> 6000; case "night" -> 13000; case "midnight" -> 18000; default -> Long.parseLong(a[1]); };
            for (ServerLevel l : server.m_129785_()) l.m_8615_(t);
            return say(c, "Set the time to " + t);
        });
    }
    private ServerPlayer player(String name) throws CommandSyntaxException {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) throw fail("No player was found");
        return p;
    }
    private static CommandSyntaxException fail(String message) { return new SimpleCommandExceptionType(new LiteralMessage(message)).create(); }
    private static int say(CommandContext<CommandSourceStack> c, String text) { c.getSource().m_288197_(() -> Component.m_237113_(text), true); return 1; }
}
