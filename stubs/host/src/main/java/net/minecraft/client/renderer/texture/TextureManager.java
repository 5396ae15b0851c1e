// Stand-in for Minecraft's TextureManager (net.minecraft.client.renderer.texture): images read from the classpath.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import javax.imageio.ImageIO;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, Optional<BufferedImage>> images = new HashMap<>();

    /** The image at assets/<namespace>/<path>, or null when there is none. */
    public BufferedImage image(ResourceLocation id) { return images.computeIfAbsent(id, TextureManager::load).orElse(null); }

    private static Optional<BufferedImage> load(ResourceLocation id) {
        String path = "assets/" + id.m_135827_() + "/" + id.m_135815_();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null || cl.getResource(path) == null) cl = TextureManager.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(path)) {
            return Optional.ofNullable(in == null ? null : ImageIO.read(in));
        } catch (Exception e) { return Optional.empty(); }
    }

    /** The opaque mid-tone colour a missing texture (or an item without one) is painted in, fixed per key. */
    public static int placeholder(String key) {
        int h = key.hashCode();
        return 0xFF000000 | (0x40 + (h & 0x7F)) << 16 | (0x40 + (h >> 8 & 0x7F)) << 8 | 0x40 + (h >> 16 & 0x7F);
    }
}
