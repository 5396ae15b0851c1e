/*
 * Client screen for the weapon bench, built from a JSON object holding a "gun" NBT string, an
 * "attachments" array of type and stack entries, and a status "message". Everything is laid out on
 * a fixed 610×340 canvas that m_7856_ scales down to fit the window and centers. Mouse coordinates
 * are mapped back into canvas space before they reach widgets or hover tests. Each button sends a
 * Network.action with its own id, and "bench_remove" carries the attachment type.
 */
package nl.caltevel.armed.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import nl.caltevel.armed.Network;

public final class BenchScreen extends Screen {
    private final JsonObject data;
    private int x;
    private int y;
    private int w;
    private int h;
    private ItemStack gun;
    private float scale;
    private int ox;
    private int oy;

    public BenchScreen(JsonObject data) {
        super(Component.m_237113_("CalteVel Armory"));
        this.data = data;
        // The gun is decoded once here, so the icon and name reflect the data the screen was
        // opened with.
        gun = RewardIcons.fromNbt(data.get("gun").getAsString());
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        w = 610;
        h = 340;
        x = 0;
        y = 0;
        // Fits the canvas inside the window with a 12-pixel margin and never enlarges it. For
        // example, a 480×270 window gives min(468/610, 258/340) ≈ 0.759, and the centering offsets
        // come out as ox = 8 and oy = 6.
        scale = Math.min(1, Math.min((f_96543_ - 12.0f) / w, (f_96544_ - 12.0f) / h));
        ox = (int) ((f_96543_ - w * scale) / 2);
        oy = (int) ((f_96544_ - h * scale) / 2);
        // Buttons use canvas coordinates; the pose transform in m_88315_ places them on screen.
        button(x + w - 30, y + 10, 20, "X", this::m_7379_);
        button(x + 15, y + h - 45, 170, "FIT OFFHAND ATTACHMENT",
                () -> Network.action("bench_install", ""));
        button(x + 195, y + h - 45, 140, "RELOAD WEAPON",
                () -> Network.action("bench_reload", ""));
        int row = 0;
        for (JsonElement e : data.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            String t = a.get("type").getAsString();
            // Rows step 28 pixels from 78, matching the icons drawn from 80 in m_88315_, so each
            // REMOVE button sits beside its attachment.
            button(x + w - 120, y + 78 + row++ * 28, 105,
                    "REMOVE " + t, () -> Network.action("bench_remove", t));
        }
    }

    /**
     * Every button is 22 pixels high and draws its own look: a background whose color m_198029_
     * selects, a 2-pixel accent strip on the left edge, and a centered label.
     */
    private void button(int buttonX, int buttonY, int buttonWidth,
                        String label, Runnable action) {
        m_142416_(new Button(buttonX, buttonY, buttonWidth, 22,
                Component.m_237113_(label), b -> action.run(), supplier -> supplier.get()) {
            @Override
            public void m_87963_(GuiGraphics g, int mx, int my, float dt) {
                g.m_280509_(m_252754_(), m_252907_(),
                        m_252754_() + f_93618_, m_252907_() + f_93619_,
                        m_198029_() ? 0xff76502C : 0xff2B2926);
                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + 2,
                        m_252907_() + f_93619_, 0xffFFA345);
                g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(),
                        m_252754_() + f_93618_ / 2, m_252907_() + 7, 0xffEEEEEE);
            }
        });
    }

    @Override
    public boolean m_6375_(double x, double y, int mouseButton) {
        // Reverses the translate-then-scale transform. With scale 0.759 and ox 8, a click at x 100
        // becomes (100 − 8) / 0.759 ≈ 121 on the canvas.
        return super.m_6375_((x - ox) / scale, (y - oy) / scale, mouseButton);
    }

    @Override
    public boolean m_6348_(double x, double y, int mouseButton) {
        return super.m_6348_((x - ox) / scale, (y - oy) / scale, mouseButton);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        m_280273_(g);
        // After this, mx and my are in canvas space, which both the icon hover test and the super
        // call below expect.
        mx = (int) ((mx - ox) / scale);
        my = (int) ((my - oy) / scale);
        // Translate first, then scale, so canvas point c lands at offset + c × scale, matching the
        // inverse used for mouse input.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ox, oy, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xff745237);
        g.m_280509_(x, y, x + w, y + h, 0xff11161B);
        g.m_280509_(x, y, x + w, y + 42, 0xff28231E);
        g.m_280056_(f_96547_, "CALTEVEL / FIELD ARMORY", x + 15, y + 15, 0xffFFA345, false);
        g.m_280056_(f_96547_, gun.m_41619_()
                        ? "Hold your TaCZ weapon in your main hand"
                        : gun.m_41786_().getString(),
                x + 15, y + 54, 0xffEEEEEE, false);
        // A nested pose draws the gun icon six times larger at canvas (45, 90); popping it
        // restores the canvas transform.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + 45, y + 90, 0);
        g.m_280168_().m_85841_(6, 6, 6);
        g.m_280480_(gun, 0, 0);
        g.m_280168_().m_85849_();
        g.m_280056_(f_96547_, "ATTACHMENTS", x + w / 2, y + 60, 0xffFFA345, false);
        int row = 0;
        for (JsonElement e : data.getAsJsonArray("attachments")) {
            JsonObject a = e.getAsJsonObject();
            ItemStack item = RewardIcons.fromNbt(a.get("stack").getAsString());
            int yy = y + 80 + row++ * 28;
            g.m_280480_(item, x + w / 2, yy);
            // The hit box is the 16×16 icon area, compared in canvas coordinates.
            if (mx >= x + w / 2 && mx < x + w / 2 + 16
                    && my >= yy && my < yy + 16) {
                g.m_280153_(f_96547_, item, mx, my);
            }
        }
        // The help text wraps to the canvas width less 30 and advances 11 pixels per line,
        // starting 105 pixels above the bottom.
        int yy = y + h - 105;
        for (FormattedCharSequence line : f_96547_.m_92923_(
                Component.m_237113_("Fit a compatible attachment from your offhand. "
                        + "Removed parts return to your inventory. Reload uses native TaCZ "
                        + "ammunition. This weapon has no repair durability."),
                w - 30)) {
            g.m_280649_(f_96547_, line, x + 15, yy, 0xffAEB5BA, false);
            yy += 11;
        }
        // Widgets render inside the scaled pose, so their canvas positions line up with the
        // remapped mouse.
        super.m_88315_(g, mx, my, dt);
        String message = data.get("message").getAsString();
        // The message is trimmed to the width of one line rather than wrapped.
        g.m_280056_(f_96547_, f_96547_.m_92834_(message, w - 30),
                x + 15, y + h - 15, 0xffFFBC72, false);
        g.m_280168_().m_85849_();
    }
}
