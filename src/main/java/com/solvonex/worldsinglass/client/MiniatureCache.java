package com.solvonex.worldsinglass.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.solvonex.worldsinglass.GlobeSnapshot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client-side data derived from one {@link GlobeSnapshot}: its rebuilt block entities and its baked
 * meshes. Caches whose snapshot was collected or no longer uses them are closed by a periodic sweep in
 * {@link #of}.
 */
final class MiniatureCache implements AutoCloseable {
    final MiniBlockEntities blockEntities;

    // Keyed by the packed light the mesh was baked with; at most four, the oldest closed first.
    private final Map<Integer, BakedMesh> meshes = new LinkedHashMap<>();

    private MiniatureCache(MiniBlockEntities blockEntities) {
        this.blockEntities = blockEntities;
    }

    /** Every handed-out cache, with a weak reference to its snapshot. */
    private static final List<Live> LIVE = new ArrayList<>();
    private static int sinceSweep;

    /**
     * The weak reference lets a snapshot be collected while its cache stays listed, so the sweep
     * can still close that cache's meshes.
     */
    private record Live(java.lang.ref.WeakReference<GlobeSnapshot> snapshot, MiniatureCache cache) {}

    static MiniatureCache of(GlobeSnapshot snapshot, ClientLevel level) {
        // Every 200th call, close the caches whose snapshot is gone or has moved on to another cache.
        if (++sinceSweep >= 200) {
            sinceSweep = 0;
            var it = LIVE.iterator();
            while (it.hasNext()) {
                Live live = it.next();
                GlobeSnapshot s = live.snapshot().get();
                // This matches a collected snapshot, or one whose cache was replaced or released.
                if (s == null || s.clientCache != live.cache()) {
                    live.cache().close();
                    it.remove();
                }
            }
        }
        // There is one cache per snapshot, kept on the snapshot itself.
        if (snapshot.clientCache instanceof MiniatureCache existing) return existing;
        MiniatureCache created = new MiniatureCache(new MiniBlockEntities(snapshot, level));
        snapshot.clientCache = created;
        LIVE.add(new Live(new java.lang.ref.WeakReference<>(snapshot), created));
        return created;
    }

    /** Closes the snapshot's cache and detaches it. */
    static void release(GlobeSnapshot snapshot) {
        if (snapshot.clientCache instanceof MiniatureCache cache) {
            cache.close();
            // The cache stays in LIVE until the next sweep, whose second close finds no meshes
            // left.
            snapshot.clientCache = null;
        }
    }

    /** The mesh for the given packed light, baking block models and fluids into it on first use. */
    BakedMesh mesh(GlobeSnapshot snapshot, int light, ClientLevel level, BlockPos origin,
                   BlockRenderDispatcher renderer) {
        BakedMesh mesh = meshes.get(light);
        if (mesh == null) {
            // LinkedHashMap iterates in insertion order, so the first value is the oldest baked.
            // Lookups don't refresh it.
            if (meshes.size() >= 4) {
                var oldest = meshes.values().iterator();
                oldest.next().close();
                oldest.remove();
            }
            // Light is baked into the vertices, so each light level needs its own mesh.
            mesh = BakedMesh.bake(buffers -> emit(snapshot, buffers, light, level, origin, renderer));
            meshes.put(light, mesh);
        }
        return mesh;
    }

    private void emit(GlobeSnapshot snapshot, MultiBufferSource buffers, int light,
                      ClientLevel level, BlockPos origin, BlockRenderDispatcher renderer) {
        PoseStack poseStack = new PoseStack();
        for (BlockPos local : snapshot.visibleBlocks()) {
            poseStack.pushPose();
            poseStack.translate(local.getX(), local.getY(), local.getZ());
            blockEntities.renderModel(local, snapshot.get(local.getX(), local.getY(), local.getZ()),
                    poseStack, buffers, light, renderer);
            poseStack.popPose();
        }

        if (!snapshot.fluidCells().isEmpty()) {
            // One view and one buffer serve every fluid cell, and at(local) places each cell.
            SnapshotView view = new SnapshotView(snapshot, level, origin, light);
            SnapshotView.PosedConsumer out = new SnapshotView.PosedConsumer(
                    buffers.getBuffer(Sheets.translucentCullBlockSheet()), poseStack.last());
            for (BlockPos local : snapshot.fluidCells()) {
                BlockState state = snapshot.get(local.getX(), local.getY(), local.getZ());
                // Fluids are rendered against a view of the snapshot, placed at each cell.
                renderer.renderLiquid(local, view, out.at(local), state, state.getFluidState());
            }
        }
    }

    @Override
    public void close() {
        // Clearing the map means mesh() bakes again if the cache is used after closing.
        meshes.values().forEach(BakedMesh::close);
        meshes.clear();
    }
}
