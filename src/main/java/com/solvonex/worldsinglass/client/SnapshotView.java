/*
 * Presents a cube-shaped GlobeSnapshot to block rendering as a BlockAndTintGetter. Positions are
 * snapshot-local, and anything outside the cube reads as air. Block entities are never exposed.
 * Shading and the light engine come from the live client level, and biome tints are taken at one
 * fixed spot. PosedConsumer collects a vertex's elements as they arrive and writes the finished
 * vertex to the real consumer when setNormal is called. So callers must supply the normal last,
 * after the section origin has been chosen with at().
 */
package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.solvonex.worldsinglass.GlobeSnapshot;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

/** Exposes a globe snapshot as a {@link BlockAndTintGetter} in snapshot-local
 *  coordinates, borrowing the client level's shading, light engine and biome
 *  tints, with one uniform light value for every position. */
final class SnapshotView implements BlockAndTintGetter {

    private final GlobeSnapshot snapshot;
    private final ClientLevel level;

    /** Every tint lookup is made at this fixed level position. */
    private final BlockPos tintPos;
    /**
     * Sky and block light levels, unpacked from the constructor's packed light value.
     */
    private final int sky;
    private final int block;

    SnapshotView(GlobeSnapshot snapshot, ClientLevel level, BlockPos tintPos, int light) {
        this.snapshot = snapshot;
        this.level = level;
        this.tintPos = tintPos;
        // Unpack the packed light once; every position reports the same values.
        this.sky = LightTexture.sky(light);
        this.block = LightTexture.block(light);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int size = snapshot.size();
        // The snapshot is treated as a cube with edge length size(). For size 8, x = -1 or x = 8
        // returns air without ever calling snapshot.get.
        if (pos.getX() < 0 || pos.getY() < 0 || pos.getZ() < 0
                || pos.getX() >= size || pos.getY() >= size || pos.getZ() >= size) {
            return Blocks.AIR.defaultBlockState();
        }
        return snapshot.get(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        // The fluid comes from the block state, so a waterlogged state reports its water.
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        // No block entities exist in this view.
        return null;
    }

    /**
     * A height of size() and a minimum build height of 0 match the snapshot's vertical range of 0
     * to size - 1.
     */
    @Override
    public int getHeight() {
        return snapshot.size();
    }

    @Override
    public int getMinBuildHeight() {
        return 0;
    }

    @Override
    public float getShade(Direction direction, boolean shaded) {
        return level.getShade(direction, shaded);
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return level.getLightEngine();
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Any layer other than SKY reports the block light value.
        return layer == LightLayer.SKY ? sky : block;
    }

    @Override
    public int getRawBrightness(BlockPos pos, int darkening) {
        // Sky light minus darkening can drop below zero or below block light, and the max keeps
        // block light as the floor. For example, sky 15, block 4 and darkening 13 give max(4, 2) =
        // 4.
        int skyLight = sky - darkening;
        return Math.max(block, skyLight);
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        // The requested position is ignored, so every block in the snapshot gets the biome tint
        // found at tintPos.
        return level.getBlockTint(tintPos, resolver);
    }

    /** Forwards vertices to another consumer, offset by a section origin and
     *  transformed by the pose. */
    static final class PosedConsumer implements VertexConsumer {
        private final VertexConsumer out;
        private final PoseStack.Pose pose;
        /**
         * Pending attributes of the current vertex. Any attribute that isn't set again carries
         * over to the next vertex, and colour starts as opaque white.
         */
        private float x, y, z, u, v;
        private int r = 255, g = 255, b = 255, a = 255;
        private int light;
        private int ox, oy, oz;

        PosedConsumer(VertexConsumer out, PoseStack.Pose pose) {
            this.out = out;
            this.pose = pose;
        }

        /** Sets the offset to the 16-block-aligned origin of the given position. */
        PosedConsumer at(BlockPos section) {
            // Masking with ~15 clears the low four bits and rounds toward negative infinity. So 37
            // becomes 32 and -5 becomes -16.
            this.ox = section.getX() & ~15;
            this.oy = section.getY() & ~15;
            this.oz = section.getZ() & ~15;
            return this;
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            this.x = x; this.y = y; this.z = z;
            return this;
        }

        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            this.r = r; this.g = g; this.b = b; this.a = a;
            return this;
        }

        @Override public VertexConsumer setUv(float u, float v) {
            this.u = u; this.v = v;
            return this;
        }

        /**
         * The incoming overlay coordinates are dropped, and every output vertex uses NO_OVERLAY
         * instead.
         */
        @Override public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override public VertexConsumer setUv2(int u, int v) {
            // u goes into the low 16 bits and v into the high 16 bits, the layout setLight
            // expects. For example, u = 240 and v = 240 pack to 0x00F000F0.
            this.light = (u & 0xFFFF) | ((v & 0xFFFF) << 16);
            return this;
        }

        /** The normal is the last element of a vertex, so the whole vertex is emitted here. */
        @Override public VertexConsumer setNormal(float nx, float ny, float nz) {
            // The section offset is added before the pose transform. The pose also transforms the
            // normal.
            out.addVertex(pose, x + ox, y + oy, z + oz)
                    .setColor(r, g, b, a)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
            return this;
        }
    }
}
