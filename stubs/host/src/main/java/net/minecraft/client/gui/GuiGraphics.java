// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): paints fills, text, textures and item icons into the frame image.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

/**
 * Paints each GUI call with Java2D straight into the frame image, where Minecraft queues vertices
 * for the GPU. Before each paint, the Graphics2D transform is set from the 2D part of the pose's
 * last matrix. Item icons are a texture or a coloured square with initials rather than rendered
 * models.
 */
public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private final Minecraft minecraft;
    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, Graphics2D g2) { this.minecraft = minecraft; this.g2 = g2; g2.setFont(AWT_FONT); }

    public PoseStack m_280168_() { return pose; }

    private Graphics2D g() {
        Matrix4f m = pose.last();
        // Only the x/y scale, shear and translation carry over, while Minecraft applies the full
        // matrix, depth and all.
        g2.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return g2;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        Graphics2D g = g();
        g.setColor(new Color(argb, true));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }
    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) {
        Graphics2D g = g();
        g.setPaint(new GradientPaint(0, y1, new Color(from, true), 0, y2, new Color(to, true)));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    // Text: one glyph per 6 px cell, top-left at (x, y); a colour without alpha is opaque; the shadow is a quarter as bright.
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (color >>> 26 == 0) color |= 0xFF000000;
        if (shadow) paintText(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        paintText(text, x, y, color);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text instanceof Font.Line l ? l.text() : String.valueOf(text), x, y, color, shadow);
    }
    public void m_280137_(Font font, String text, int x, int y, int color) { m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true); }
    public void m_280653_(Font font, Component text, int x, int y, int color) { m_280137_(font, text.getString(), x, y, color); }
    private void paintText(String text, int x, int y, int color) {
        Graphics2D g = g();
        g.setColor(new Color(color, true));
        for (int i = 0; i < text.length(); i++) g.drawString(String.valueOf(text.charAt(i)), x + i * Font.CHAR_WIDTH, y + 7);
    }

    /** blit(texture, x, y, w, h, u, v, uWidth, vHeight, texWidth, texHeight): the image from the classpath, else a placeholder. */
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) {
        BufferedImage img = minecraft.m_91097_().image(texture);
        if (img == null) { placeholder(texture.toString(), x, y, w, h); return; }
        float sx = img.getWidth() / (float) tw, sy = img.getHeight() / (float) th;
        g().drawImage(img, x, y, x + w, y + h, (int) (u * sx), (int) (v * sy), (int) ((u + uw) * sx), (int) ((v + vh) * sy), null);
    }
    private void placeholder(String key, int x, int y, int w, int h) {
        m_280509_(x, y, x + w, y + h, 0xFF202020);
        m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, TextureManager.placeholder(key));
    }

    /** An item icon: its texture (textures/item/<path>.png) if present, else a square in the id's colour with its initials. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        ResourceLocation texture = new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png");
        if (minecraft.m_91097_().image(texture) != null) { m_280411_(texture, x, y, 16, 16, 0, 0, 16, 16, 16, 16); return; }
        placeholder(id.toString(), x, y, 16, 16);
        StringBuilder initials = new StringBuilder();
        for (String word : id.m_135815_().split("[_/]")) if (!word.isEmpty() && initials.length() < 2) initials.append(Character.toUpperCase(word.charAt(0)));
        m_280056_(minecraft.f_91062_, initials.toString(), x + 8 - initials.length() * 3, y + 4, 0xFFFFFFFF, true);
    }
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = String.valueOf(stack.m_41613_());
        m_280056_(font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFFFF, true);
    }
    /**
     * This tooltip is only the item's name in a fixed box, whereas Minecraft also lists the
     * stack's further tooltip lines.
     */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        String name = stack.m_41786_().getString();
        int w = font.m_92895_(name);
        m_280509_(x + 9, y - 15, x + 15 + w, y + 1, 0xF0100010);
        m_280509_(x + 10, y - 14, x + 14 + w, y, 0xFF2B0A5C);
        m_280056_(font, name, x + 12, y - 11, 0xFFFFFFFF, true);
    }

    // Scissor rectangles are in GUI coordinates, not moved by the pose; nested ones intersect.
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        scissors.push(scissors.isEmpty() ? r : r.intersection(scissors.peek()));
        clip();
    }
    public void m_280618_() { scissors.pop(); clip(); }
    private void clip() { g2.setTransform(new AffineTransform()); g2.setClip(scissors.peek()); }
}
