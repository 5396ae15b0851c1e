// Stand-in for Minecraft's Screenshot (net.minecraft.client): writes the last frame as a PNG under screenshots/.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;

/**
 * Writes the frame image synchronously as a PNG under screenshots/ named exactly as given, and
 * reports success or the error message to the consumer.
 */
public class Screenshot {
    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> messages) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            if (!ImageIO.write(target.image, "png", file)) throw new java.io.IOException("no PNG writer");
            messages.accept(Component.m_237113_("Saved screenshot as " + file.getName()));
        } catch (Exception e) {
            messages.accept(Component.m_237113_("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
