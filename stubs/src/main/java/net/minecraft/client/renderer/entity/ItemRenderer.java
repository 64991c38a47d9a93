// Stand-in for Minecraft's ItemRenderer: an item through its custom renderer, else its block's cube or a flat quad.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class ItemRenderer {
    /** The item's 0..1 model space is centred on the pose origin, as item models are. */
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                             MultiBufferSource buffers, @Nullable Level level, int seed) {
        if (stack.isEmpty()) return;
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack.getItem()).getCustomRenderer();
        pose.pushPose();
        pose.translate(-0.5f, -0.5f, -0.5f);
        if (custom != null) {
            custom.renderByItem(stack, context, pose, buffers, light, overlay);
        } else if (stack.getItem() instanceof BlockItem item) {
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(item.getBlock().defaultBlockState(), pose, buffers,
                    light, overlay, ModelData.EMPTY, null);
        } else {
            // Other items become one quad over the whole 0..1 of the block sheet, not their own
            // sprite or model; context, level and seed never change the result, unlike Minecraft's
            // display transforms.
            VertexConsumer out = buffers.getBuffer(Sheets.translucentCullBlockSheet());
            PoseStack.Pose last = pose.last();
            float[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
            for (float[] c : corners) {
                out.addVertex(last, c[0], c[1], 0.5f).setColor(255, 255, 255, 255).setUv(c[0], 1 - c[1])
                        .setOverlay(overlay).setLight(light).setNormal(last, 0, 0, 1);
            }
        }
        pose.popPose();
    }
}
