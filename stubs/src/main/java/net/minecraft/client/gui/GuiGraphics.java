// Stand-in for Minecraft's GuiGraphics: 2D drawing on the screen; fills are printed and drawn as one quad.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import host.Trace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class GuiGraphics {
    /** The GUI scale: the screen is this many pixels per GUI unit. */
    private static final int SCALE = 2;
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.buffers = buffers;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        // The scale is fixed at 2 here, unlike the game, which takes the GUI scale from the
        // window.
        return minecraft.getMainRenderTarget().width / SCALE;
    }

    public int guiHeight() {
        return minecraft.getMainRenderTarget().height / SCALE;
    }

    /**
     * Corners are used as given, unlike the game, which reorders each coordinate pair before
     * drawing.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        Trace.line(String.format("fill %d %d %d %d %08x", x1, y1, x2, y2, color));
        VertexConsumer out = buffers.getBuffer(RenderType.gui());
        Matrix4f m = pose.last().pose();
        out.addVertex(m, x1, y1, 0).setColor(color);
        out.addVertex(m, x1, y2, 0).setColor(color);
        out.addVertex(m, x2, y2, 0).setColor(color);
        out.addVertex(m, x2, y1, 0).setColor(color);
    }

    /** An inventory icon: the item's 16-unit slot at (x, y), y pointing down. */
    public void renderItem(ItemStack stack, int x, int y) {
        pose.pushPose();
        pose.translate(x + 8, y + 8, 150);
        pose.scale(16, -16, 16);
        minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, pose, buffers, minecraft.level, 0);
        pose.popPose();
    }

    public void flush() {
        buffers.endBatch();
    }
}
