package com.solvonex.worldsinglass.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.solvonex.worldsinglass.GlobeBlock;
import com.solvonex.worldsinglass.GlobeKind;
import com.solvonex.worldsinglass.GlobeSnapshot;
import com.solvonex.worldsinglass.GlobeSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Draws, from inside a globe's space, the world recorded outside it.
 *
 * <p>The recorded blocks are baked once into a mesh and replayed every frame; the globes among
 * them, and the players and mobs moving there, are drawn live on top.
 */
@EventBusSubscriber(modid = "worldsinglass", value = Dist.CLIENT)
public final class OutsideView {
    @Nullable
    private static View view;
    private static final Map<UUID, Giant> giants = new HashMap<>();
    private static MiniEntities mobs = new MiniEntities();

    /** Drop a baked mesh and anything baked against it, so the next frame rebuilds fresh. */
    private static void dropWorldMesh() {
        if (worldMesh != null) {
            worldMesh.close();
            worldMesh = null;
        }
        dropBackdrops();
    }

    /** The layers of world around the current one, nearest first. */
    private static List<View> backdrops = List.of();

    /** One baked mesh per backdrop, built on first draw. */
    private static BakedMesh[] backdropMeshes = new BakedMesh[0];

    /**
     * This closes every backdrop mesh. The backdrop list itself is left as it is, so each layer is
     * rebaked on its next draw.
     */
    private static void dropBackdrops() {
        for (BakedMesh mesh : backdropMeshes) {
            if (mesh != null) mesh.close();
        }
        backdropMeshes = new BakedMesh[0];
    }

    /** The mesh is baked against one world layout; when that layout changes the old bake is dropped. */
    @Nullable
    private static BakedMesh worldMesh;
    private OutsideView() {
    }

    /**
     * One view, fully worked out: the blocks and light as flat arrays for fast indexing,
     * where the globe sits and how it is placed.
     */
    private record View(
            BlockPos globePos, int kind, int phase, int season, int spaceSize, int turns,
            int display, BlockPos interiorMin, float cell, int scale, Vec3 center, Vec3 pivot,
            BlockPos origin, int sx, int sy, int sz, BlockState[] states, byte[] light,
            List<BlockPos> visible,
            /** Globes recorded in the view, with their contents and how they are seen. */
            List<Neighbour> globes) {
    }

    private record Neighbour(BlockPos pos, GlobeSnapshot snapshot, GlobeRenderer.Look look) {
    }

    /** Read one view off the wire form, or {@code null} when its size and cells do not match. */
    @Nullable
    private static View parse(CompoundTag tag) {
        ListTag paletteTag = tag.getList("Palette", Tag.TAG_COMPOUND);
        BlockState[] palette = new BlockState[paletteTag.size()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), paletteTag.getCompound(i));
        }

        int[] size = tag.getIntArray("Size");
        int[] cells = tag.getIntArray("Cells");
        // The whole view is refused unless there are exactly three sizes and one cell per block of
        // that box.
        if (size.length != 3 || cells.length != size[0] * size[1] * size[2]) return null;

        BlockState[] states = new BlockState[cells.length];
        for (int i = 0; i < cells.length; i++) {
            // An out-of-range palette index is pulled to the first or last palette entry instead
            // of failing.
            states[i] = palette[Mth.clamp(cells[i], 0, palette.length - 1)];
        }
        List<BlockPos> visible = new ArrayList<>();
        BlockPos origin = BlockPos.of(tag.getLong("Origin"));
        for (int y = 0; y < size[1]; y++) {
            for (int z = 0; z < size[2]; z++) {
                for (int x = 0; x < size[0]; x++) {
                    // Cells are ordered with y outermost, then z, then x. For example, with sx 4
                    // and sz 5, cell (1, 2, 3) sits at index (2 * 5 + 3) * 4 + 1 = 53.
                    BlockState state = states[(y * size[2] + z) * size[0] + x];
                    if (state.isAir()) continue;
                    // Invisible blocks that hold a fluid are still drawn for the fluid.
                    if (state.getRenderShape() == RenderShape.INVISIBLE && state.getFluidState().isEmpty()) {
                        continue;
                    }
                    // A cell walled in on every side can never be seen.
                    if (enclosed(states, size, x, y, z)) continue;
                    // Only cells that survive these checks are baked. The rest are never drawn,
                    // even though their states are kept for lookups.
                    visible.add(origin.offset(x, y, z));
                }
            }
        }
        List<Neighbour> globes = new ArrayList<>();
        ListTag globesTag = tag.getList("Globes", Tag.TAG_COMPOUND);
        for (int i = 0; i < globesTag.size(); i++) {
            GlobeSnapshot snapshot = GlobeSnapshot.fromTag(globesTag.getCompound(i).getCompound("Snapshot"));
            if (snapshot != null) {
                globes.add(new Neighbour(BlockPos.of(globesTag.getCompound(i).getLong("Pos")),
                        snapshot, GlobeRenderer.Look.of(globesTag.getCompound(i))));
            }
        }
        byte[] light = tag.getByteArray("Light");
        // Display and Scale are held to at least 1 because both are later used as divisors.
        return new View(
                BlockPos.of(tag.getLong("GlobePos")),
                tag.getInt("Kind"), tag.getInt("Phase"), tag.getInt("Season"),
                tag.getInt("SpaceSize"), tag.getInt("Turns"), Math.max(1, tag.getInt("Display")),
                BlockPos.of(tag.getLong("InteriorMin")), tag.getFloat("Cell"), Math.max(1, tag.getInt("Scale")),
                new Vec3(tag.getDouble("CenterX"), tag.getDouble("CenterY"), tag.getDouble("CenterZ")),
                new Vec3(tag.getDouble("PivotX"), tag.getDouble("PivotY"), tag.getDouble("PivotZ")),
                origin, size[0], size[1], size[2],
                states, light, visible, globes);
    }

    /** True when two snapshots describe the exact same world, so a baked mesh of it still fits. */
    private static boolean sameWorld(@Nullable View previous, View current) {
        // Globes are not compared because they are drawn live, not baked. Two views with the same
        // origin, cells and light can share one mesh.
        return previous != null
                && previous.origin().equals(current.origin())
                && Arrays.equals(previous.states(), current.states())
                && Arrays.equals(previous.light(), current.light());
    }

    /**
     * A view that fails to parse is ignored entirely, so the previous view, its mesh and its
     * backdrops stay in place.
     */
    static void receive(CompoundTag tag) {
        View next = parse(tag);
        if (next == null) return;
        // The mesh is rebuilt only when the world itself changed, not on every refresh.
        if (!sameWorld(view, next) && worldMesh != null) {
            worldMesh.close();
            worldMesh = null;
        }
        view = next;

        List<View> nextBackdrops = new ArrayList<>();
        ListTag list = tag.getList("Backdrops", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            View layer = parse(list.getCompound(i));
            // Layers after a bad one are discarded too. Each layer is placed through every layer
            // before it, so a gap would misplace everything beyond.
            if (layer == null) break;
            nextBackdrops.add(layer);
        }
        // Keep the mesh of any layer that is still the same world; drop the rest.
        BakedMesh[] meshes = new BakedMesh[nextBackdrops.size()];
        for (int i = 0; i < backdropMeshes.length; i++) {
            // A mesh is kept only while its slot still exists on both sides and still holds the
            // same world. Every other old mesh is closed here, and the empty slots are baked
            // lazily when drawn.
            if (i < meshes.length && i < backdrops.size() && sameWorld(backdrops.get(i), nextBackdrops.get(i))) {
                meshes[i] = backdropMeshes[i];
            } else if (backdropMeshes[i] != null) {
                backdropMeshes[i].close();
            }
        }
        backdrops = nextBackdrops;
        backdropMeshes = meshes;
    }

    /** True when every neighbour of the cell is solid, so no face of it is ever drawn. */
    private static boolean enclosed(BlockState[] states, int[] size, int x, int y, int z) {
        int[][] sides = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        for (int[] side : sides) {
            int nx = x + side[0];
            int ny = y + side[1];
            int nz = z + side[2];
            // A cell on the edge of the box is never treated as enclosed. Nothing is recorded
            // beyond it, so that face may be seen.
            if (nx < 0 || ny < 0 || nz < 0 || nx >= size[0] || ny >= size[1] || nz >= size[2]) {
                return false;
            }
            // Solidity is checked without the real surroundings. Only the state itself decides.
            if (!states[(ny * size[2] + nz) * size[0] + nx].isSolidRender(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)) {
                return false;
            }
        }
        return true;
    }

    /** A player drawn where the server says they are, eased between updates. */
    private static final class Giant {
        final RemotePlayer player;
        double px, py, pz, cx, cy, cz;
        float pYaw, cYaw, pPitch, cPitch, pHead, cHead, pBody, cBody;
        long updatedAt;

        Giant(RemotePlayer player) {
            this.player = player;
        }
    }

    /**
     * Apply a tick of positions for the players inside the active view. Players are not view
     * state, so they update here without rebuilding the baked world.
     */
    static void receivePlayers(CompoundTag tag) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        long now = level.getGameTime();
        Set<UUID> seen = new HashSet<>();

        ListTag list = tag.getList("Players", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag p = list.getCompound(i);
            UUID id = p.getUUID("Id");
            Giant giant = giants.get(id);
            // A new player has no earlier position, so both ends of the easing start at the
            // received one.
            boolean fresh = giant == null;
            if (fresh) {
                PlayerInfo info = Minecraft.getInstance().getConnection() == null
                        ? null : Minecraft.getInstance().getConnection().getPlayerInfo(id);
                // A player missing from the connection's list is built from the id and name sent
                // with the update.
                GameProfile profile = info != null ? info.getProfile() : new GameProfile(id, p.getString("Name"));
                giant = new Giant(new RemotePlayer(level, profile));
                giants.put(id, giant);
            }
            // Carry the eased position forward before adopting the new target.
            float t = fresh ? 1f : progress(giant, now, 0f);
            // The new start point is where the player was being drawn when this update arrived, so
            // the motion never jumps. For example, an update two ticks after the last gives t =
            // 0.5, and the start becomes the halfway point.
            giant.px = fresh ? p.getDouble("X") : Mth.lerp(t, giant.px, giant.cx);
            giant.py = fresh ? p.getDouble("Y") : Mth.lerp(t, giant.py, giant.cy);
            giant.pz = fresh ? p.getDouble("Z") : Mth.lerp(t, giant.pz, giant.cz);
            giant.pYaw = fresh ? p.getFloat("Yaw") : Mth.rotLerp(t, giant.pYaw, giant.cYaw);
            giant.pPitch = fresh ? p.getFloat("Pitch") : Mth.lerp(t, giant.pPitch, giant.cPitch);
            giant.pHead = fresh ? p.getFloat("Head") : Mth.rotLerp(t, giant.pHead, giant.cHead);
            giant.pBody = fresh ? p.getFloat("Body") : Mth.rotLerp(t, giant.pBody, giant.cBody);
            giant.cx = p.getDouble("X");
            giant.cy = p.getDouble("Y");
            giant.cz = p.getDouble("Z");
            giant.cYaw = p.getFloat("Yaw");
            giant.cPitch = p.getFloat("Pitch");
            giant.cHead = p.getFloat("Head");
            giant.cBody = p.getFloat("Body");
            giant.updatedAt = now;
            giant.player.setPose(p.getBoolean("Crouch") ? Pose.CROUCHING : Pose.STANDING);
            seen.add(id);
        }
        // Players left out of this update are removed.
        giants.keySet().retainAll(seen);

        if (tag.contains("Mobs")) mobs.update(tag.getList("Mobs", Tag.TAG_COMPOUND), level);
    }

    /** How far through the four-tick easing since the last update. */
    private static float progress(Giant giant, long now, float partialTick) {
        // For example, 1 tick after the update at partial tick 0.5 gives (1 + 0.5) / 4 = 0.375.
        // From 4 ticks on, the value stays at 1.
        return Mth.clamp((now - giant.updatedAt + partialTick) / 4f, 0f, 1f);
    }

    /** The kind of the globe whose interior is open right now. */
    @Nullable
    static GlobeKind insideKind() {
        // floorMod maps any kind number, including a negative one, onto an existing kind.
        return active() ? GlobeKind.values()[Math.floorMod(view.kind(), GlobeKind.values().length)] : null;
    }

    /** The phase inside, or 0 when no view is open. */
    static int insidePhase() {
        return active() ? view.phase() : 0;
    }

    static int insideSeason() {
        return active() ? view.season() : 0;
    }

    /** The centre of the space inside, or {@code null} when there is none. */
    @Nullable
    static Vec3 insideCenter() {
        if (!active() || view.spaceSize() <= 0) return null;
        double half = view.spaceSize() / 2.0;
        return Vec3.atLowerCornerOf(view.interiorMin()).add(half, half, half);
    }

    static double insideRadius() {
        return active() ? view.spaceSize() / 2.0 : 0;
    }

    /** The globe whose window is open. */
    @Nullable
    static BlockPos insideGlobePos() {
        return active() ? view.globePos() : null;
    }

    /**
     * This accessor has a side effect: outside the globe space it clears the view, backdrops,
     * players, mobs and meshes. Every other accessor relies on that through this call.
     */
    static boolean active() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || level.dimension() != GlobeSpace.LEVEL) {
            view = null;
            backdrops = List.of();
            giants.clear();
            mobs = new MiniEntities();
            dropWorldMesh();
        }
        return view != null;
    }

    /**
     * The mesh is baked with the view's origin at zero. Callers must translate by the origin
     * before drawing it.
     */
    private static BakedMesh buildMesh(View v, BlockRenderDispatcher blocks) {
        return BakedMesh.bake(recorder -> {
            PoseStack local = new PoseStack();

            List<BlockPos> fluids = new ArrayList<>();
            for (BlockPos pos : v.visible()) {
                int x = pos.getX() - v.origin().getX();
                int y = pos.getY() - v.origin().getY();
                int z = pos.getZ() - v.origin().getZ();
                int i = (y * v.sz() + z) * v.sx() + x;
                BlockState state = v.states()[i];
                // Fluids are collected before the invisible-shape skip, so a block that draws
                // nothing still gets its fluid drawn.
                if (!state.getFluidState().isEmpty()) fluids.add(new BlockPos(x, y, z));
                if (state.getRenderShape() == RenderShape.INVISIBLE) continue;
                // Each light byte holds sky light in the high four bits and block light in the low
                // four. For example, 0xF3 is sky 15 and block 3. The mask reads the byte as
                // unsigned.
                int packed = v.light()[i] & 0xff;
                local.pushPose();
                local.translate(x, y, z);
                blocks.renderSingleBlock(state, local, recorder, LightTexture.pack(packed & 15, packed >> 4),
                        OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
                local.popPose();
            }

            // Fluids are drawn with the view as the level, so their edges read the blocks around
            // them instead of a region that is not there.
            ClientLevel level = Minecraft.getInstance().level;
            // Fluids use coordinates local to the box, matching ViewWorld's indexing, so they go
            // through the same origin-zero pose as the blocks.
            if (!fluids.isEmpty() && level != null) {
                ViewWorld world = new ViewWorld(v, level);
                SnapshotView.PosedConsumer out = new SnapshotView.PosedConsumer(
                        recorder.getBuffer(Sheets.translucentCullBlockSheet()),
                        local.last());
                for (BlockPos pos : fluids) {
                    BlockState state = world.getBlockState(pos);
                    blocks.renderLiquid(pos, world, out.at(pos), state, state.getFluidState());
                }
            }
        });
    }

    /** Liquid needs to see more than the one block being drawn to shape its surface. */
    private record ViewWorld(View v, ClientLevel level)
            implements BlockAndTintGetter {

        private int index(BlockPos pos) {
            int x = pos.getX(), y = pos.getY(), z = pos.getZ();
            // This uses the same y, z, x order as the cell array. Anything outside the box gives
            // -1.
            return x < 0 || y < 0 || z < 0 || x >= v.sx() || y >= v.sy() || z >= v.sz() ? -1
                    : (y * v.sz() + z) * v.sx() + x;
        }

        @Override public BlockState getBlockState(BlockPos pos) {
            int i = index(pos);
            // Outside the box counts as air, so fluid at the edge shapes itself as if it were open
            // there.
            return i < 0 ? Blocks.AIR.defaultBlockState() : v.states()[i];
        }

        @Override public FluidState getFluidState(BlockPos pos) {
            return getBlockState(pos).getFluidState();
        }

        @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
            return null;
        }

        @Override public int getHeight() { return v.sy(); }

        /**
         * Local coordinates start at 0, so the lowest build height is 0 here too.
         */
        @Override public int getMinBuildHeight() { return 0; }

        @Override public float getShade(Direction direction, boolean shade) {
            return level.getShade(direction, shade);
        }

        @Override public LevelLightEngine getLightEngine() {
            return level.getLightEngine();
        }

        @Override public int getBrightness(LightLayer layer, BlockPos pos) {
            int i = index(pos);
            // Outside the box, 240 is sky 15 and block 0, which is full daylight.
            int packed = i < 0 ? 240 : v.light()[i] & 0xff;
            return layer == LightLayer.SKY ? packed >> 4 : packed & 15;
        }

        @Override public int getRawBrightness(BlockPos pos, int darkening) {
            return Math.max(getBrightness(LightLayer.BLOCK, pos),
                    getBrightness(LightLayer.SKY, pos) - darkening);
        }

        @Override public int getBlockTint(BlockPos pos, ColorResolver resolver) {
            // Every cell is tinted as the live level tints the globe's own position.
            return level.getBlockTint(v.globePos(), resolver);
        }
    }

    /** A view's pose relative to the camera, at full size. */
    private static PoseStack viewPose(RenderLevelStageEvent event, View v) {
        return viewPose(event, v, 1f);
    }

    /** A view's pose relative to the camera, shrunk by {@code shrink} about the camera. */
    private static PoseStack viewPose(RenderLevelStageEvent event, View v, float shrink) {
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = new PoseStack();
        // Apply the event's model-view matrix when the system one is still the identity.
        if (RenderSystem.getModelViewMatrix().equals(new Matrix4f(), 1e-5f)) {
            poseStack.last().pose().mul(event.getModelViewMatrix());
        }
        poseStack.scale(shrink, shrink, shrink);
        // Shrinking before the camera offset scales the whole scene about the camera. Directions
        // stay the same, and only distances get shorter.
        poseStack.translate(-camera.x, -camera.y, -camera.z);
        placeOutside(poseStack, v);
        return poseStack;
    }

    /** Place the view around the space inside, from recorded world coordinates. */
    private static void placeOutside(PoseStack poseStack, View v) {
        // Read these steps bottom-up, as they apply to a recorded point. The globe's block
        // (horizontal centre, bottom face) goes to the origin and shrinks by the display factor.
        // It then turns by quarter turns about Y and shifts half a block back. The centre goes to
        // the origin, everything scales up by scale / cell, and the result lands at interiorMin +
        // scale * pivot.
        poseStack.translate(
                v.interiorMin().getX() + v.scale() * v.pivot().x(),
                v.interiorMin().getY() + v.scale() * v.pivot().y(),
                v.interiorMin().getZ() + v.scale() * v.pivot().z());
        // For example, scale 16 with cell 0.5 makes every recorded block 32 blocks across, before
        // the display factor.
        float giant = v.scale() / v.cell();
        poseStack.scale(giant, giant, giant);
        poseStack.translate(-v.center().x(), -v.center().y(), -v.center().z());
        poseStack.translate(0.5, 0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(90 * v.turns()));
        // Scale the recorded world down by the display factor about the globe's position.
        poseStack.scale(1f / v.display(), 1f / v.display(), 1f / v.display());
        // Changing the order of these steps moves the pivot of every later scale and turn. For
        // example, the rotation would no longer turn about the globe's own column.
        poseStack.translate(-(v.globePos().getX() + 0.5), -v.globePos().getY(), -(v.globePos().getZ() + 0.5));
    }

    /** The recorded state at a world cell of this view, or air outside it. */
    private static BlockState stateAt(View v, BlockPos pos) {
        int x = pos.getX() - v.origin().getX();
        int y = pos.getY() - v.origin().getY();
        int z = pos.getZ() - v.origin().getZ();
        if (x < 0 || y < 0 || z < 0 || x >= v.sx() || y >= v.sy() || z >= v.sz()) {
            return Blocks.AIR.defaultBlockState();
        }
        return v.states()[(y * v.sz() + z) * v.sx() + x];
    }

    /** The recorded light at a world cell of this view, as a vanilla packed light value. */
    private static int lightAt(View v, BlockPos pos) {
        int x = pos.getX() - v.origin().getX();
        int y = pos.getY() - v.origin().getY();
        int z = pos.getZ() - v.origin().getZ();
        if (x < 0 || y < 0 || z < 0 || x >= v.sx() || y >= v.sy() || z >= v.sz()) {
            // Cells outside the box are drawn fully lit.
            return LightTexture.FULL_BRIGHT;
        }
        int packed = v.light()[(y * v.sz() + z) * v.sx() + x] & 0xff;
        return LightTexture.pack(packed & 15, packed >> 4);
    }

    /** The shell of the globe this view was opened from. */
    private static void drawOwnGlobe(View v, PoseStack poseStack, MultiBufferSource buffers,
                                     BlockRenderDispatcher blocks, boolean glass) {
        BlockState state = stateAt(v, v.globePos());
        if (!(state.getBlock() instanceof GlobeBlock block)) return;
        poseStack.pushPose();
        poseStack.translate(v.globePos().getX(), v.globePos().getY(), v.globePos().getZ());
        GlobeRenderer.renderShell(state, block.kind(), poseStack, buffers,
                lightAt(v, v.globePos()), blocks, glass);
        poseStack.popPose();
    }

    /** Each open globe shrinks a world to this fraction of the one it holds. */
    private static double giant(View v) {
        return v.scale() / (v.cell() * v.display());
    }

    /** Draw the worlds that hold the one the player stands in. */
    private static void drawBackdrops(RenderLevelStageEvent event) {
        View v = view;
        List<View> layers = backdrops;
        // Nothing is drawn unless receive has kept one mesh slot per layer.
        if (v == null || layers.isEmpty() || backdropMeshes.length != layers.size()) return;
        Minecraft mc = Minecraft.getInstance();
        // Layers reaching past this distance are shrunk toward the camera to fit within it.
        double farthest = (double) mc.options.getEffectiveRenderDistance() * 16 * 3;
        // Save the fog, which is cleared for the backdrops, to restore it afterwards.
        float fogStart = RenderSystem.getShaderFogStart();
        // The fog is saved here because setupNoFog clears it for every layer. It is restored at
        // the end.
        float fogEnd = RenderSystem.getShaderFogEnd();
        FogShape fogShape = RenderSystem.getShaderFogShape();
        // The colour array is copied so the restore uses these values even if the original array
        // changes in the meantime.
        float[] fogColour = RenderSystem.getShaderFogColor().clone();
        FogRenderer.setupNoFog();

        // Furthest layer first, so each nearer layer paints in front of it.
        for (int layer = layers.size() - 1; layer >= 0; layer--) {
            // The farthest layer is drawn first and the nearest last, with depth cleared between
            // them.
            View backdrop = layers.get(layer);
            if (backdropMeshes[layer] == null) {
                backdropMeshes[layer] = buildMesh(backdrop, mc.getBlockRenderer());
            }
            // Where this world sits, compounding through every world it is held inside.
            double scale = giant(v);
            // The scales compound outward. For example, if this view's factor is 32 and layer 0's
            // factor is 16, layer 0 appears 512 times its recorded size.
            for (int i = 0; i <= layer; i++) scale *= giant(layers.get(i));
            double edge = Math.max(backdrop.sx(), backdrop.sz()) / 2.0 * scale;
            // The world is only ever shrunk, never enlarged. With a 12-chunk render distance,
            // farthest is 576. An edge of 1152 then gives a shrink of 0.5. The max(1, ...) keeps a
            // zero edge from dividing by zero.
            float shrink = (float) Math.min(1, farthest / Math.max(1, edge));

            PoseStack poseStack = viewPose(event, v, shrink);
            // Each layer is placed through every nearer layer first, the same nesting the worlds
            // sit in.
            for (int i = 0; i <= layer; i++) placeOutside(poseStack, layers.get(i));
            // The mesh is baked with the view's origin at zero, so it is shifted out here. The
            // shift is undone after drawing, so the live globes below use recorded world
            // coordinates.
            poseStack.translate(backdrop.origin().getX(), backdrop.origin().getY(), backdrop.origin().getZ());
            backdropMeshes[layer].draw(poseStack.last().pose());
            poseStack.translate(-backdrop.origin().getX(), -backdrop.origin().getY(), -backdrop.origin().getZ());

            // The globes recorded in this layer are drawn live too.
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            if (mc.level != null) {
                // Game time wraps at 240000 so the float keeps enough precision for the partial
                // tick added to it.
                float ticks = mc.level.getGameTime() % 240000L + event.getPartialTick().getGameTimeDeltaPartialTick(false);
                for (Neighbour globe : backdrop.globes()) {
                    BlockState state = stateAt(backdrop, globe.pos());
                    if (!(state.getBlock() instanceof GlobeBlock block)) continue;
                    poseStack.pushPose();
                    poseStack.translate(globe.pos().getX(), globe.pos().getY(), globe.pos().getZ());
                    GlobeRenderer.renderPlaced(state, block.kind(), globe.snapshot(), poseStack,
                            buffers, lightAt(backdrop, globe.pos()), ticks, mc.getBlockRenderer(),
                            null, null, mc.level, globe.pos(), -1f,
                            state.getValue(GlobeBlock.SPINNING), globe.look());
                    poseStack.popPose();
                }
            }

            // And the glass shell of the globe this layer was opened from.
            drawOwnGlobe(backdrop, poseStack, buffers, mc.getBlockRenderer(), true);

            // The batch is flushed before the depth clear. Otherwise this layer's buffered
            // geometry would be drawn after the clear and would no longer sit behind the nearer
            // layers.
            buffers.endBatch();
            // Clear the depth so the next, nearer layer draws over this one.
            RenderSystem.clear(GlConst.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        }

        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
        RenderSystem.setShaderFogShape(fogShape);
        RenderSystem.setShaderFogColor(fogColour[0], fogColour[1], fogColour[2], fogColour[3]);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The backdrops go down in the sky pass, behind everything else.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY && active()) {
            drawBackdrops(event);
            return;
        }
        // Everything below runs only in the cutout pass, after the backdrops have gone down in the
        // sky pass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS || !active()) return;
        View v = view;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Vec3 camera = event.getCamera().getPosition();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        BlockRenderDispatcher blocks = mc.getBlockRenderer();
        PoseStack poseStack = viewPose(event, v);

        // The whole world is one replayed mesh, placed by the same transform as everything else.
        if (worldMesh == null) worldMesh = buildMesh(v, blocks);
        // The mesh is built lazily here, against whichever view is current. receive drops it
        // whenever the world changes.
        poseStack.pushPose();
        poseStack.translate(v.origin().getX(), v.origin().getY(), v.origin().getZ());
        worldMesh.draw(poseStack.last().pose());
        poseStack.popPose();

        // Neighbouring globes are drawn live so they keep animating.
        if (level != null) {
            float ticks = level.getGameTime() % 240000L + partialTick;
            for (Neighbour globe : v.globes()) {
                int x = globe.pos().getX() - v.origin().getX();
                int y = globe.pos().getY() - v.origin().getY();
                int z = globe.pos().getZ() - v.origin().getZ();
                // A globe outside the recorded box has no state or light to read, so it is
                // skipped.
                if (x < 0 || y < 0 || z < 0 || x >= v.sx() || y >= v.sy() || z >= v.sz()) continue;
                int i = (y * v.sz() + z) * v.sx() + x;
                BlockState state = v.states()[i];
                if (!(state.getBlock() instanceof GlobeBlock block)) continue;
                int packed = v.light()[i] & 0xff;
                poseStack.pushPose();
                poseStack.translate(globe.pos().getX(), globe.pos().getY(), globe.pos().getZ());
                GlobeRenderer.renderPlaced(state, block.kind(), globe.snapshot(), poseStack, buffers,
                        LightTexture.pack(packed & 15, packed >> 4), ticks, blocks,
                        null, null, level, globe.pos(), -1f,
                        state.getValue(GlobeBlock.SPINNING), globe.look());
                poseStack.popPose();
            }
            drawOwnGlobe(v, poseStack, buffers, blocks, false);
        }

        // Mobs, placed relative to the globe.
        if (level != null) {
            poseStack.pushPose();
            // Mob positions are relative to the globe's block, not to the view's origin.
            poseStack.translate(v.globePos().getX(), v.globePos().getY(), v.globePos().getZ());
            mobs.render(poseStack, buffers, LightTexture.FULL_BRIGHT, partialTick, level);
            poseStack.popPose();
        }

        if (level != null && !giants.isEmpty()) {
            EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
            // Shadows are turned off for these players and then restored from the player's option,
            // not from whatever the setting was before.
            dispatcher.setRenderShadow(false);
            long now = level.getGameTime();
            for (Giant g : giants.values()) {
                float t = progress(g, now, partialTick);
                double x = Mth.lerp(t, g.px, g.cx);
                double y = Mth.lerp(t, g.py, g.cy);
                double z = Mth.lerp(t, g.pz, g.cz);
                RemotePlayer p = g.player;
                p.setPos(x, y, z);
                float yaw = Mth.rotLerp(t, g.pYaw, g.cYaw);
                p.setYRot(yaw);
                // The previous-tick rotations are set equal to the current ones. That way, the
                // renderer's own partial-tick blend yields the eased value rather than mixing in a
                // stale angle.
                p.yRotO = yaw;
                p.setXRot(Mth.lerp(t, g.pPitch, g.cPitch));
                p.xRotO = p.getXRot();
                // Head and body rotations get the same treatment, for the same reason.
                p.yHeadRot = p.yHeadRotO = Mth.rotLerp(t, g.pHead, g.cHead);
                p.yBodyRot = p.yBodyRotO = Mth.rotLerp(t, g.pBody, g.cBody);
                dispatcher.render(p, x, y, z, yaw, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT);
            }
            dispatcher.setRenderShadow(mc.options.entityShadows().get());
        }
        buffers.endBatch();
    }

    /** Close the fog in just inside the edge of the recorded world, as a sphere. */
    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        if (!active()) return;
        View v = view;
        // This is the same factor as giant(v). For example, with sx 64, sz 48 and a factor of 32,
        // the reach is 768, so the fog runs from about 230 to about 707.
        double giant = v.scale() / (v.cell() * v.display());
        double reach = Math.min(v.sx(), v.sz()) / 2.0 * giant;
        event.setNearPlaneDistance((float) (reach * 0.3));
        event.setFarPlaneDistance((float) (reach * 0.92));
        event.setFogShape(FogShape.SPHERE);
        // Cancelling is what makes the distances and shape set here take effect.
        event.setCanceled(true);
    }
}
