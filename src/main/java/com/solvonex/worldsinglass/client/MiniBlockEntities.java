/*
 * Rebuilds the block entities of one globe snapshot as client objects and draws the parts that
 * baked meshes can't hold. The constructor loads each visible position's captured NBT into a
 * BlockEntity attached to the client level and keeps it by local position. renderModel is called
 * per block while a mesh is baked and picks the model by render shape. renderDynamic runs each
 * frame, drawing nested globes through GlobeRenderer and other block entities through their
 * registered renderer. Renderer failures are remembered per type in a static set shared by all
 * miniatures.
 */
package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.solvonex.worldsinglass.GlobeBlockEntity;
import com.solvonex.worldsinglass.GlobeSnapshot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The block entities of one snapshot, rebuilt from their captured NBT with {@code BlockEntity.loadStatic}.
 * {@link #renderModel} supplies block models for the baked meshes; {@link #renderDynamic} draws nested
 * globes and block entity renderers every frame.
 */
final class MiniBlockEntities {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Types whose renderer threw in our miniature; retrying them every frame would spam the log. */
    private static final Set<BlockEntityType<?>> BROKEN = new HashSet<>();

    /**
     * Translates to the nested globe's local position and hands its state, kind, snapshot, phase
     * and season to GlobeRenderer.renderPlaced; the time is game time modulo 240000 plus the
     * partial tick, e.g. game time 250010 with partial 0.5 gives 10010.5.
     */
    private static void renderNestedGlobe(GlobeBlockEntity globe, BlockPos pos, PoseStack poseStack,
                                          MultiBufferSource buffers, int light, float partialTick) {
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        // Without a client level there is no clock to animate with, so nothing is drawn.
        if (level == null) return;
        float time = level.getGameTime() % 240000 + partialTick;
        poseStack.pushPose();
        poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
        GlobeRenderer.renderPlaced(globe.getBlockState(), globe.kind(), globe.getSnapshot(), poseStack, buffers,
                light, time, Minecraft.getInstance().getBlockRenderer(), null, null, level, pos, -1f, false,
                new GlobeRenderer.Look(globe.phase(), globe.season()));
        poseStack.popPose();
    }

    /**
     * Holds only the positions whose block entity was rebuilt; renderModel uses empty model data
     * for every other position.
     */
    private final Map<BlockPos, BlockEntity> entities = new HashMap<>();

    MiniBlockEntities(GlobeSnapshot snapshot, @Nullable ClientLevel level) {
        // The level that is passed in wins; if both it and the current client level are null, the
        // map stays empty and renderDynamic draws nothing.
        ClientLevel world = level != null ? level : Minecraft.getInstance().level;
        if (world == null) return;
        HolderLookup.Provider registries = world.registryAccess();
        for (BlockPos pos : snapshot.visibleBlocks()) {
            CompoundTag nbt = snapshot.blockEntity(pos.getX(), pos.getY(), pos.getZ());
            // Visible blocks without captured NBT get no block entity.
            if (nbt == null) continue;
            try {
                BlockEntity be = BlockEntity.loadStatic(pos,
                        snapshot.get(pos.getX(), pos.getY(), pos.getZ()), nbt, registries);
                if (be == null) continue;
                // Attached to the real client level so renderers and model data that query a level
                // get one, while the map key stays the snapshot-local position.
                be.setLevel(world);
                entities.put(pos, be);
            } catch (RuntimeException e) {
                LOGGER.debug("Couldn't rebuild a {} for a globe miniature", nbt.getString("id"), e);
            }
        }
    }

    void renderModel(BlockPos pos, BlockState state, PoseStack poseStack, MultiBufferSource buffers,
                     int light, BlockRenderDispatcher blocks) {
        BlockEntity be = entities.get(pos);
        // MODEL and ENTITYBLOCK_ANIMATED blocks are baked with their block model; any other shape
        // adds nothing to the mesh.
        RenderShape shape = state.getRenderShape();
        if (shape == RenderShape.MODEL) {
            // A rebuilt block entity supplies its own model data.
            blocks.renderSingleBlock(state, poseStack, buffers, light, OverlayTexture.NO_OVERLAY,
                    be != null ? be.getModelData() : ModelData.EMPTY, null);
        } else if (shape == RenderShape.ENTITYBLOCK_ANIMATED) {
            // Animated entity blocks get only their static model with no model data; renderDynamic
            // skips them, so this mesh entry is all that draws them.
            blocks.renderSingleBlock(state, poseStack, buffers, light, OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY, null);
        }
    }

    /** Per frame: nested globes and block entity renderers, which the baked meshes don't hold. */
    void renderDynamic(PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick) {
        for (var entry : entities.entrySet()) {
            BlockEntity be = entry.getValue();
            if (be instanceof GlobeBlockEntity globe) {
                // A globe in a globe: render the nested world like a placed one.
                renderNestedGlobe(globe, entry.getKey(), poseStack, buffers, light, partialTick);
                continue;
            } else if (be.getBlockState().getRenderShape() == RenderShape.ENTITYBLOCK_ANIMATED) continue;
            else if (BROKEN.contains(be.getType())) continue;
            // Types without a registered renderer give null and are skipped.
            BlockEntityRenderer<BlockEntity> renderer = Minecraft.getInstance()
                    .getBlockEntityRenderDispatcher().getRenderer(be);
            if (renderer == null) continue;
            BlockPos pos = entry.getKey();
            poseStack.pushPose();
            // The translation moves to the block's local position; the pop in finally keeps the
            // stack balanced for later entries even when a renderer throws.
            poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
            try {
                renderer.render(be, partialTick, poseStack, buffers, light, OverlayTexture.NO_OVERLAY);
            } catch (Throwable t) {
                // Renderers made for the real world can fail here; skip the type from then on.
                BROKEN.add(be.getType());
                LOGGER.debug("Block entity renderer for {} doesn't work in a globe miniature; skipping it",
                        be.getType(), t);
            } finally {
                poseStack.popPose();
            }
        }
    }

}
