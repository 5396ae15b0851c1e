// Stand-in for Minecraft's Minecraft (net.minecraft.client): the client: screen, level, player, HUD and one frame image per tick.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.simple.SimpleChannel;

public class Minecraft {
    private static Minecraft instance;
    private static final NamedGuiOverlay HOTBAR = new NamedGuiOverlay(new ResourceLocation("hotbar")), CHAT = new NamedGuiOverlay(new ResourceLocation("chat_panel"));
    private record ChatLine(String text, int tick) {}

    public Screen f_91080_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public final File f_91069_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    private final Window window;
    private final RenderTarget mainTarget;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final TextureManager textures = new TextureManager();
    private final List<ChatLine> chat = new ArrayList<>();
    private boolean running = true;
    private int ticks, mouseX, mouseY;

    /** The client of this JVM, starting on the title screen; its window (and GUI, scale 1) is width x height. */
    public Minecraft(File gameDirectory, int width, int height) {
        instance = this;
        f_91069_ = gameDirectory;
        window = new Window(width, height);
        mainTarget = new RenderTarget(width, height);
        m_91152_(new TitleScreen());
    }

    public static Minecraft m_91087_() { return instance; }
    public Overlay m_91265_() { return null; }
    public Window m_91268_() { return window; }
    public RenderTarget m_91385_() { return mainTarget; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public EntityModelSet m_167973_() { return entityModels; }
    public TextureManager m_91097_() { return textures; }
    public void m_91395_() { running = false; }
    public boolean isRunning() { return running; }

    /** Opens a screen at the GUI size; with no screen and no level the title screen opens. */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        f_91080_ = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    /** Builds the renderers registered through EntityRenderersEvent.RegisterRenderers (after the mod-bus events). */
    public Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers() {
        return EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(entityModels, new ItemInHandRenderer()));
    }

    /** Joins the integrated server's level as that player: the client level shares the server level, packets to the player reach this client. */
    public void connect(ServerLevel level, ServerPlayer player) {
        f_91073_ = new ClientLevel(level);
        f_91074_ = new LocalPlayer(f_91073_, player);
        SimpleChannel.localPlayer = () -> player;
        m_91152_(null);
    }
    public void disconnect() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        f_91073_ = null; f_91074_ = null;
        SimpleChannel.localPlayer = () -> null;
        m_91152_(null);
    }
    /** A chat line for the HUD (shown for 10 s while in a level). */
    public void chat(Component message) { chat.add(new ChatLine(message.getString(), ticks)); }

    /** One client tick: ClientTickEvent START, the player follows its server twin, END, then one frame. */
    public void tickClient() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        ticks++;
        if (f_91074_ != null) f_91074_.mirror();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (running) render();
    }

    // The world itself is a sky-coloured placeholder; the HUD overlays and the open screen paint over it.
    private void render() {
        Graphics2D g2 = mainTarget.image.createGraphics();
        mainTarget.graphics = g2;
        try {
            g2.setColor(new Color(f_91073_ != null ? 0x78A7FF : 0));
            g2.fillRect(0, 0, window.m_85445_(), window.m_85446_());
            GuiGraphics g = new GuiGraphics(this, g2);
            if (f_91073_ != null && (!f_91066_.f_92062_ || f_91080_ != null)) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, 1F, HOTBAR));
                chat.removeIf(l -> ticks - l.tick() > 200);
                int y = window.m_85446_() - 40 - chat.size() * Font.LINE_HEIGHT;
                for (ChatLine l : chat) { g.m_280509_(0, y, 320, y + Font.LINE_HEIGHT, 0x80000000); g.m_280056_(f_91062_, l.text(), 2, y + 1, 0xFFFFFFFF, true); y += Font.LINE_HEIGHT; }
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, g, 1F, CHAT));
            }
            if (f_91080_ != null) f_91080_.m_88315_(g, mouseX, mouseY, 1F);
        } finally {
            g2.dispose();
            mainTarget.graphics = null;
        }
    }

    // Mouse input of the open screen, in GUI coordinates.
    public void moveMouse(double x, double y) {
        mouseX = (int) x; mouseY = (int) y;
        if (f_91080_ != null) f_91080_.m_94757_(x, y);
    }
    /** Press and release at a point; true when a widget took the press. */
    public boolean click(double x, double y, int button) {
        moveMouse(x, y);
        if (f_91080_ == null) return false;
        Screen screen = f_91080_;
        boolean taken = screen.m_6375_(x, y, button);
        screen.m_6348_(x, y, button);
        return taken;
    }
    public boolean scroll(double x, double y, double delta) { return f_91080_ != null && f_91080_.m_6050_(x, y, delta); }
}
