// Stand-in for Minecraft's NativeImage: an RGBA picture read back from a texture and saved as a real PNG.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    /** ARGB, top row first. */
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Copies the bound render target's colour; rows come bottom first, as GL reads them. */
    public void downloadTexture(int level, boolean opaque) {
        RenderTarget target = RenderTarget.byTexture(RenderSystem.boundTexture());
        if (target == null) return;
        for (int y = 0; y < Math.min(height, target.height); y++) {
            for (int x = 0; x < Math.min(width, target.width); x++) {
                int p = target.pixel(x, target.height - 1 - y);
                pixels[y * width + x] = opaque ? p | 0xFF000000 : p;
            }
        }
    }

    public void flipY() {
        int[] row = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int top = y * width, bottom = (height - 1 - y) * width;
            System.arraycopy(pixels, top, row, 0, width);
            System.arraycopy(pixels, bottom, pixels, top, width);
            System.arraycopy(row, 0, pixels, bottom, width);
        }
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(image, "png", path.toFile());
    }

    @Override
    public void close() {
    }
}
