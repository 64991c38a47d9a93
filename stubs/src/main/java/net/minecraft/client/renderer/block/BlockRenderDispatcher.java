// Stand-in for Minecraft's BlockRenderDispatcher: draws every block model and fluid as a plain cube of 24 vertices.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class BlockRenderDispatcher {
    /** MODEL and ENTITYBLOCK_ANIMATED shapes both draw the cube; INVISIBLE draws nothing. */
    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                  ModelData data, @Nullable RenderType renderType) {
        if (state.getRenderShape() == RenderShape.INVISIBLE) return;
        RenderType type = renderType != null ? renderType : state.canOcclude() ? Sheets.solidBlockSheet() : Sheets.cutoutBlockSheet();
        cube(buffers.getBuffer(type), pose.last(), 0, 0, 0, light, overlay);
    }

    /** Vertices are relative to the 16-block section holding pos, as the game's chunk meshes expect. */
    public void renderLiquid(BlockPos pos, BlockAndTintGetter level, VertexConsumer out, BlockState state, FluidState fluid) {
        if (fluid.isEmpty()) return;
        int light = LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
        cube(out, null, pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, light, OverlayTexture.NO_OVERLAY);
    }

    /** A unit cube at (x, y, z): 6 faces of 4 vertices, under the pose when one is given. */
    public static void cube(VertexConsumer out, @Nullable PoseStack.Pose pose, float x, float y, float z, int light, int overlay) {
        for (int face = 0; face < 6; face++) {
            int axis = face >> 1, side = face & 1;
            float[] n = new float[3];
            n[axis] = side * 2 - 1;
            for (int corner = 0; corner < 4; corner++) {
                float[] p = new float[3];
                p[axis] = side;
                p[(axis + 1) % 3] = corner >> 1;
                p[(axis + 2) % 3] = corner == 1 || corner == 2 ? 1 : 0;
                VertexConsumer v = pose != null ? out.addVertex(pose, x + p[0], y + p[1], z + p[2])
                        : out.addVertex(x + p[0], y + p[1], z + p[2]);
                v.setColor(255, 255, 255, 255).setUv(p[(axis + 1) % 3], p[(axis + 2) % 3]).setOverlay(overlay).setLight(light);
                if (pose != null) v.setNormal(pose, n[0], n[1], n[2]);
                else v.setNormal(n[0], n[1], n[2]);
            }
        }
    }
}
