// Stand-in for Minecraft's EntityRenderDispatcher: draws an entity as its bounding box, plus a shadow quad when shadows are on.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class EntityRenderDispatcher {
    private static final ResourceLocation SHADOW = ResourceLocation.withDefaultNamespace("textures/misc/shadow.png");
    private boolean shadows = true;

    public void setRenderShadow(boolean shadows) {
        this.shadows = shadows;
    }

    /**
     * partialTick is ignored in this stub, so nothing is interpolated between ticks; in Minecraft
     * it is passed on to the entity's renderer for that.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int light) {
        AABB box = entity.getBoundingBox();
        float width = (float) (box.maxX - box.minX), height = (float) (box.maxY - box.minY);
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("textures/entity/" + (id == null ? "unknown" : id.getPath()) + ".png");
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        if (shadows) {
            VertexConsumer out = buffers.getBuffer(RenderType.entityShadow(SHADOW));
            // This stub draws a fixed half-alpha square as wide as the box, whereas Minecraft
            // sizes the shadow by the renderer's shadow radius and fades it with distance.
            float r = width / 2;
            for (int corner = 0; corner < 4; corner++) {
                float cx = corner < 2 ? -r : r, cz = corner == 1 || corner == 2 ? r : -r;
                out.addVertex(pose.last(), cx, 0, cz).setColor(255, 255, 255, 128).setUv(0, 0)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0, 1, 0);
            }
        }
        pose.scale(width, height, width);
        BlockRenderDispatcher.cube(buffers.getBuffer(RenderType.entityCutoutNoCull(texture)), pose.last(), -0.5f, 0, -0.5f,
                light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
