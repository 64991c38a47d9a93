package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Defers in-world glass drawing to the {@code AFTER_TRANSLUCENT_BLOCKS} level-render stage. */
@EventBusSubscriber(modid = "worldsinglass", value = Dist.CLIENT)
public final class GlassRenderer {

    /** A pose captured along with the glass drawing lambda to run under it. */
    private record Pending(PoseStack.Pose pose, BiConsumer<VertexConsumer, PoseStack.Pose> draw) {}

    /** Queued in-world draws, flushed and cleared at {@code AFTER_TRANSLUCENT_BLOCKS}. */
    private static final List<Pending> PENDING = new ArrayList<>();

    private GlassRenderer() {}

    /** Queues glass for the late-stage flush in-world, or draws it immediately into {@code buffers} otherwise. */
    static void draw(PoseStack.Pose pose, MultiBufferSource buffers, boolean inWorld, BiConsumer<VertexConsumer, PoseStack.Pose> draw) {
        if (inWorld) {
            // The pose is copied because the caller's PoseStack keeps changing after this returns.
            // The queued draw needs the transform as it was at queue time.
            PENDING.add(new Pending(pose.copy(), draw));
        } else {
            // Outside the world, the caller's buffer source decides when these vertices are
            // flushed.
            draw.accept(buffers.getBuffer(Types.GLASS), pose);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Queued draws are only flushed at this stage. Draws queued at any other stage wait here
        // until it comes round.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || PENDING.isEmpty()) return;

        // All queued draws share one render type, so they go into one buffer and one batch draw.
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer out = buffers.getBuffer(Types.GLASS);
        for (Pending pending : PENDING) {
            pending.draw().accept(out, pending.pose());
        }
        // Only the glass batch is ended, so other types pending in the shared buffer source are
        // left for their own flush.
        buffers.endBatch(Types.GLASS);
        // The queue is cleared after drawing, so each queued draw runs once.
        PENDING.clear();
    }

    /**
     * Custom glass {@link RenderType}: the entity translucent-cull shader on the block atlas, with
     * translucent blending, lightmap and overlay, writing colour only (no depth writes).
     */
    private static abstract class Types extends RenderType {
        /**
         * Sorting is enabled so translucent glass quads are ordered before drawing and blend
         * correctly.
         */
        static final RenderType GLASS = RenderType.create(
                "worldsinglass:globe_glass", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 4096, false, true,
                CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_CULL_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(TextureAtlas.LOCATION_BLOCKS, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .setWriteMaskState(COLOR_WRITE)
                        .createCompositeState(true));

        /**
         * The class is abstract and never instantiated. Subclassing only gives access to
         * RenderType's protected shard constants.
         */
        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, bufferSize, crumbling, sort, setup, clear);
        }
    }
}
