// Stand-in for blaze3d's RenderTarget (com.mojang.blaze3d.pipeline): the frame is a Java2D image.
package com.mojang.blaze3d.pipeline;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class RenderTarget {
    public final BufferedImage image;
    /** The frame being painted, null between frames. */
    public Graphics2D graphics;

    public RenderTarget(int width, int height) { image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB); }
}
