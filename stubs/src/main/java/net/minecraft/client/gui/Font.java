// Stand-in for Minecraft's Font: text as 4 vertices per visible glyph, each glyph 6 pixels wide.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class Font {
    private static final ResourceLocation GLYPHS = ResourceLocation.withDefaultNamespace("textures/font/ascii.png");
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Emits each non-space glyph as one quad under the mode's text render type; returns the end x. */
    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        String s = text.getString();
        VertexConsumer out = buffers.getBuffer(switch (mode) {
            case NORMAL -> RenderType.text(GLYPHS);
            case SEE_THROUGH -> RenderType.textSeeThrough(GLYPHS);
            case POLYGON_OFFSET -> RenderType.textPolygonOffset(GLYPHS);
        });
        // Text with no alpha given is drawn opaque, as the game does.
        int argb = color >>> 24 == 0 ? color | 0xFF000000 : color;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') continue;
            float x0 = x + i * 6, x1 = x0 + 5, y1 = y + 8;
            out.addVertex(pose, x0, y, 0).setColor(argb).setUv(0, 0).setLight(packedLight);
            out.addVertex(pose, x0, y1, 0).setColor(argb).setUv(0, 1).setLight(packedLight);
            out.addVertex(pose, x1, y1, 0).setColor(argb).setUv(1, 1).setLight(packedLight);
            out.addVertex(pose, x1, y, 0).setColor(argb).setUv(1, 0).setLight(packedLight);
        }
        return (int) x + width(s);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
