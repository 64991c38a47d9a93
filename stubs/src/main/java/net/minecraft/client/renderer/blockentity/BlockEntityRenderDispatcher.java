// Stand-in for Minecraft's BlockEntityRenderDispatcher: finds each block entity's renderer and draws it lit and placed.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final BlockEntityRendererProvider.Context context;

    public BlockEntityRenderDispatcher(Font font, BlockRenderDispatcher blocks) {
        this.context = new BlockEntityRendererProvider.Context(this, blocks, font);
    }

    /** Made on first use from the provider registered for the type; null when none was. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        // Renderers are made lazily here, where the game builds them all on resource reload; a
        // type without a provider is looked up again on every call.
        return (BlockEntityRenderer<E>) renderers.computeIfAbsent(blockEntity.getType(), type -> {
            BlockEntityRendererProvider<?> provider = EntityRenderersEvent.RegisterRenderers.provider(type);
            return provider == null ? null : provider.create(context);
        });
    }

    /** Draws at the block's place relative to the camera, with the light at the block. */
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null) return;
        Level level = blockEntity.getLevel();
        BlockPos at = blockEntity.getBlockPos();
        // No emissive check: the game gives emissive blocks full brightness regardless of the
        // light stored at the block.
        int light = level == null ? LightTexture.FULL_BRIGHT
                : LightTexture.pack(level.getBrightness(LightLayer.BLOCK, at), level.getBrightness(LightLayer.SKY, at));
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        pose.pushPose();
        pose.translate(at.getX() - camera.x, at.getY() - camera.y, at.getZ() - camera.z);
        renderer.render(blockEntity, partialTick, pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
