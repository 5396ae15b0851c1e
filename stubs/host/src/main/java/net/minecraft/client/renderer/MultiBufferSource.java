// Stand-in for Minecraft's MultiBufferSource (net.minecraft.client.renderer): collects faces, painted far to near on endBatch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private record Face(Path2D.Float shape, float depth, int argb) {}
        private final List<Face> faces = new ArrayList<>();

        public VertexConsumer m_6299_(RenderType type) {
            return (xyz, u, v, tint) -> {
                int argb = tint;
                if (!Float.isNaN(u)) {
                    BufferedImage img = type.texture == null ? null : Minecraft.m_91087_().m_91097_().image(type.texture);
                    int c = img == null ? TextureManager.placeholder(String.valueOf(type.texture))
                            : img.getRGB(Math.min(img.getWidth() - 1, (int) (u * img.getWidth())), Math.min(img.getHeight() - 1, (int) (v * img.getHeight())));
                    if (c >>> 24 == 0) return;
                    argb = tint & 0xFF000000;
                    for (int s = 0; s < 24; s += 8) argb |= (c >> s & 255) * (tint >> s & 255) / 255 << s;
                }
                Path2D.Float shape = new Path2D.Float();
                shape.moveTo(xyz[0], xyz[1]);
                for (int k = 1; k < 4; k++) shape.lineTo(xyz[k * 3], xyz[k * 3 + 1]);
                shape.closePath();
                faces.add(new Face(shape, xyz[2] + xyz[5] + xyz[8] + xyz[11], argb));
            };
        }

        /**
         * Ends the batch by filling each collected face as a flat 2D polygon, ordered only by its
         * summed z with no depth test, unlike Minecraft's GPU draw of buffered vertices.
         */
        public void m_109911_() {
            RenderTarget target = Minecraft.m_91087_().m_91385_();
            Graphics2D g = target.graphics;
            if (g != null) {
                g.setTransform(new AffineTransform());
                faces.sort(Comparator.comparingDouble(Face::depth));
                for (Face f : faces) { g.setColor(new Color(f.argb, true)); g.fill(f.shape); }
            }
            faces.clear();
        }
    }
}
