// Stand-in for Minecraft's RenderTarget: a framebuffer; only its colour buffer is kept, filled by clear().
package com.mojang.blaze3d.pipeline;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class RenderTarget {
    private static final Map<Integer, RenderTarget> BY_TEXTURE = new HashMap<>();
    private static int nextTexture = 1;

    public final int width;
    public final int height;
    private final int colorTextureId = nextTexture++;
    private final int[] colour;
    private int clearColour;

    protected RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.colour = new int[width * height];
        BY_TEXTURE.put(colorTextureId, this);
    }

    /** The target whose colour buffer is this texture, for NativeImage.downloadTexture. */
    @Nullable
    public static RenderTarget byTexture(int id) {
        return BY_TEXTURE.get(id);
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearColour = Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }

    public void clear(boolean onOsx) {
        Arrays.fill(colour, clearColour);
    }

    public void bindWrite(boolean setViewport) {
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    /** ARGB at (x, y), top row 0. */
    public int pixel(int x, int y) {
        return colour[y * width + x];
    }

    public void destroyBuffers() {
        BY_TEXTURE.remove(colorTextureId);
    }
}
