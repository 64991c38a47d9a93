/*
 * Draws globe block items as the glass block plus the miniature scene, delegating the scene to
 * GlobeRenderer.renderGlobe through a single lazily created renderer. renderByItem resolves the
 * item's globe block, gets a snapshot through snapshotOf and picks a look from the item's globe
 * data. For ground and item-frame contexts it also derives a direction from the pose translation.
 * Parsed snapshots are cached in an identity map keyed by the data component object, and the map
 * is emptied, releasing miniatures, once it passes 64 entries.
 */
package com.solvonex.worldsinglass.client;

import com.solvonex.worldsinglass.GlobeBlock;
import com.solvonex.worldsinglass.GlobeKind;
import com.solvonex.worldsinglass.GlobeSnapshot;
import com.solvonex.worldsinglass.WorldsInGlassMod;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/**
 * Renders globe items: the glass block plus the miniature scene inside.
 * Parsed snapshots are cached per item data component.
 */
public class GlobeItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Created on first call to get(), because the constructor needs the running Minecraft client's
     * renderers.
     */
    private static GlobeItemRenderer instance;

    // Keyed by identity of the item's data component, so unchanged items reuse their snapshot.
    private final java.util.Map<net.minecraft.world.item.component.CustomData, GlobeSnapshot> snapshots =
            new java.util.IdentityHashMap<>();

    private GlobeItemRenderer() {
        super(net.minecraft.client.Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                net.minecraft.client.Minecraft.getInstance().getEntityModels());
    }

    public static GlobeItemRenderer get() {
        if (instance == null) instance = new GlobeItemRenderer();
        return instance;
    }

    @Override
    public void renderByItem(net.minecraft.world.item.ItemStack stack,
                             net.minecraft.world.item.ItemDisplayContext context,
                             com.mojang.blaze3d.vertex.PoseStack poseStack,
                             net.minecraft.client.renderer.MultiBufferSource buffers,
                             int light, int overlay) {
        // Items that are not block items of a GlobeBlock draw nothing.
        if (!(stack.getItem() instanceof net.minecraft.world.item.BlockItem item)
                || !(item.getBlock() instanceof GlobeBlock block)) return;

        net.minecraft.client.renderer.block.BlockRenderDispatcher blocks =
                net.minecraft.client.Minecraft.getInstance().getBlockRenderer();
        net.minecraft.world.level.block.state.BlockState state = block.defaultBlockState();
        // Converts wall-clock milliseconds to ticks at 50 ms each, so held items animate without a
        // level. Wrapping at 12,000,000 ms keeps the float below 240,000.
        float ticks = System.currentTimeMillis() % 12_000_000L / 50.0f; // world-clock-ish
        GlobeSnapshot snapshot = snapshotOf(stack);
        var data = stack.get(WorldsInGlassMod.GLOBE_DATA.get());
        // Items without globe data use the default look.
        GlobeRenderer.Look look = data != null ? GlobeRenderer.Look.of(data.getUnsafe())
                : GlobeRenderer.Look.DEFAULT;
        net.minecraft.client.multiplayer.ClientLevel level =
                net.minecraft.client.Minecraft.getInstance().level;
        // The player's block position, or the origin when no player exists.
        net.minecraft.core.BlockPos where = net.minecraft.client.Minecraft.getInstance().player != null
                ? net.minecraft.client.Minecraft.getInstance().player.blockPosition()
                : net.minecraft.core.BlockPos.ZERO;

        net.minecraft.world.phys.Vec3 eye = null;
        boolean isGround = context == net.minecraft.world.item.ItemDisplayContext.GROUND;
        boolean isFixed  = context == net.minecraft.world.item.ItemDisplayContext.FIXED;
        if (isGround || isFixed) {
            var mat = poseStack.last().pose();
            // The translation column of the pose holds the item's offset from the camera. It is
            // used both for the distance cut-off and for the view direction.
            float tx = mat.m30(), ty = mat.m31(), tz = mat.m32();
            float distSq = tx * tx + ty * ty + tz * tz;
            if (isGround && distSq > 10.0f * 10.0f) {
                // Dropped globes further than 10 blocks away draw only the glass block.
                blocks.renderSingleBlock(state, poseStack, buffers, light, overlay,
                        net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null);
                return;
            }
            double len = Math.sqrt(distSq);
            // Very short offsets are skipped to avoid dividing by a near-zero length; eye then
            // stays null.
            if (len > 1e-4) {
                // direction from the item toward the camera
                eye = new net.minecraft.world.phys.Vec3(-tx / len, -ty / len, -tz / len);
            }
        }
        // The draw order differs by kind: these two kinds render the scene first and the glass
        // block second, while all others draw the glass first.
        if (block.kind() == GlobeKind.TERRARIUM || block.kind() == GlobeKind.AQUARIUM) {
            // Terrariums and aquariums draw their scene before the glass.
            GlobeRenderer.renderGlobe(block.kind(), snapshot, poseStack, buffers, light, ticks, blocks,
                    eye, null, 0L, level, where, 0f, look);
            blocks.renderSingleBlock(state, poseStack, buffers, light, overlay,
                    net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null);
        } else {
            blocks.renderSingleBlock(state, poseStack, buffers, light, overlay,
                    net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null);
            GlobeRenderer.renderGlobe(block.kind(), snapshot, poseStack, buffers, light, ticks, blocks,
                    eye, null, 0L, level, where, 0f, look);
        }
    }

    @org.jetbrains.annotations.Nullable
    GlobeSnapshot snapshotOf(net.minecraft.world.item.ItemStack stack) {
        var data = stack.get(WorldsInGlassMod.GLOBE_DATA.get());
        // Without globe data there is no snapshot, and null is passed on to renderGlobe.
        if (data == null) return null;
        // Drop the whole cache once it grows past 64 entries, releasing their miniatures.
        if (snapshots.size() > 64) {
            snapshots.values().forEach(s -> { if (s != null) MiniatureCache.release(s); });
            snapshots.clear();
        }
        // A null result from the mapping function is not stored, so components lacking a
        // "Snapshot" tag are checked again on every call.
        return snapshots.computeIfAbsent(data, d -> {
            var tag = d.copyTag();
            return tag.contains("Snapshot") ? GlobeSnapshot.fromTag(tag.getCompound("Snapshot")) : null;
        });
    }
}
