package com.solvonex.worldsinglass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The shared pocket dimension that holds every globe.
 *
 * Globes line up along the X axis in the pocket, each in its own slot, with the
 * interior standing just above {@link #BASE_Y}. This class builds and resizes the
 * globes, moves players in and out of them, settles and melts snow inside them,
 * keeps active globes chunk-loaded and samples the entities living in them.
 */
public final class GlobeSpace {
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("worldsinglass", "globe"));

    /** Interior sizes a globe can have. */
    public static final List<Integer> SIZES = List.of(16, 24, 32, 48, 64, 96, 128, 192, 256);
    public static final int DEFAULT_SIZE = 16;
    public static final int MAX_SIZE = 256;

    // Globes stand just above this height in their slots.
    private static final int BASE_Y = 64;

    /** Deepest globe-within-a-globe chain a player can make. */
    static final int MAX_DEPTH = 8;

    /** A single remembered way back, folded into the return stack when found. */
    private static final String RETURN_KEY = "worldsinglass:return";

    /** The stack of positions to return to, innermost last. */
    private static final String RETURNS_KEY = "worldsinglass:returns";

    /** The globes around the one a player is in, innermost last. */
    static final String OUTER_KEY = "worldsinglass:outer_globes";

    private GlobeSpace() {}

    // --- where globes stand -------------------------------------------------

    /** The minimum interior corner of a globe, one block into its slot. */
    public static BlockPos interiorMin(MinecraftServer server, int id) {
        // The interior starts one block past the slot start, at Y 65 and Z 1. For example, slot
        // start 0 gives (1, 65, 1).
        return new BlockPos(GlobeSavedData.get(server).slotStart(id) + 1, BASE_Y + 1, 1);
    }

    /** Which globe, if any, occupies this position. */
    public static int idAt(MinecraftServer server, BlockPos pos) {
        // Only X decides the globe. A negative result means no globe's slot covers this X.
        return GlobeSavedData.get(server).idAt(pos.getX());
    }

    // --- iterating a globe's cells ------------------------------------------

    /**
     * Visits every non-air cell in a size^3 region from {@code min}. The storage is
     * walked one chunk section at a time, skipping sections that hold only air.
     *
     * The visitor gets region-relative coordinates plus a reusable world position,
     * valid only for the duration of one call.
     */
    @FunctionalInterface
    public interface BlockVisitor {
        void visit(int dx, int dy, int dz, BlockState state, BlockPos pos);
    }

    public static void forEachBlock(ServerLevel level, BlockPos min, int size, BlockVisitor visitor) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int endX = min.getX() + size - 1, endY = min.getY() + size - 1, endZ = min.getZ() + size - 1;
        // An arithmetic shift floors toward negative infinity, giving the chunk index even for
        // negative coordinates. For example, min X 17 with size 16 ends at X 32 and spans chunks 1
        // and 2.
        for (int cx = min.getX() >> 4; cx <= endX >> 4; cx++) {
            for (int cz = min.getZ() >> 4; cz <= endZ >> 4; cz++) {
                LevelChunk chunk = level.getChunk(cx, cz);
                LevelChunkSection[] sections = chunk.getSections();
                for (int sy = min.getY() >> 4; sy <= endY >> 4; sy++) {
                    int index = level.getSectionIndexFromSectionY(sy);
                    // Section indices outside the chunk's build height are skipped, as are all-air
                    // sections.
                    if (index < 0 || index >= sections.length || sections[index].hasOnlyAir()) continue;
                    LevelChunkSection s = sections[index];
                    // The walk is clamped to where this chunk section overlaps the region, so
                    // cells outside the size^3 box are never visited.
                    int x0 = Math.max(cx << 4, min.getX()), x1 = Math.min((cx << 4) + 15, endX);
                    int y0 = Math.max(sy << 4, min.getY()), y1 = Math.min((sy << 4) + 15, endY);
                    int z0 = Math.max(cz << 4, min.getZ()), z1 = Math.min((cz << 4) + 15, endZ);
                    for (int y = y0; y <= y1; y++) {
                        for (int z = z0; z <= z1; z++) {
                            for (int x = x0; x <= x1; x++) {
                                BlockState state = s.getBlockState(x & 15, y & 15, z & 15);
                                if (!state.isAir()) {
                                    // The same mutable position is passed on every call. A visitor
                                    // that keeps it must take an immutable copy.
                                    visitor.visit(x - min.getX(), y - min.getY(), z - min.getZ(), state, pos.set(x, y, z));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // --- the shell ----------------------------------------------------------

    /** True for a cell in the band around the vessel's surface where shell blocks may go. */
    private static boolean nearEdge(GlobeKind kind, int size, int x, int y, int z) {
        double c = size / 2.0;
        double dx = x + 0.5 - c, dy = y + 0.5 - c, dz = z + 0.5 - c;
        return switch (kind.space) {
            case CUBE -> x < 1 || y < 1 || z < 1 || x >= size - 1 || y >= size - 1 || z >= size - 1;
            // The band is within 2 blocks either side of the surface, measured from cell centers.
            // For example, with size 16 the center is 8 and a cell counts when its center lies 6
            // to 10 from it.
            case SPHERE -> Math.abs(Math.sqrt(dx * dx + dy * dy + dz * dz) - c) < 2.0;
            case BOTTLE -> Math.abs(Math.sqrt(dy * dy + dz * dz) - GlobeKind.bottleRadius(size)) < 2.0
                    || x < 1 || x >= size - 1;
            case JAR -> Math.abs(Math.sqrt(dx * dx + dz * dz) - GlobeKind.jarRadius(size)) < 2.0
                    || y < 1 || y >= size - 1;
        };
    }

    /** True where a shell block belongs: a cell near the edge, outside the interior,
     * with an interior cell among its neighbours. */
    private static boolean shell(GlobeKind kind, int size, int x, int y, int z) {
        // The neighbour scan covers all 26 neighbours, diagonals included. A cell touching the
        // interior only at a corner still gets a wall.
        if (!nearEdge(kind, size, x, y, z) || kind.inside(x, y, z, size)) return false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (kind.inside(x + dx, y + dy, z + dz, size)) return true;
                }
            }
        }
        return false;
    }

    /** Sets every shell cell, scanning one cell beyond the interior box, to
     * {@code state} (globe wall to build, air to tear down). */
    private static void buildShell(ServerLevel level, BlockPos min, GlobeKind kind, int size, BlockState state) {
        // The scan runs from -1 to size so the outer layer of shell around a box-filling interior
        // is reached.
        for (int x = -1; x <= size; x++) {
            for (int y = -1; y <= size; y++) {
                for (int z = -1; z <= size; z++) {
                    if (shell(kind, size, x, y, z)) {
                        level.setBlock(min.offset(x, y, z), state, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    // --- creating, resizing and reslotting ----------------------------------

    /**
     * Allocates a fresh globe in the pocket and builds its vessel at the default size;
     * with {@code withScene}, {@link GlobeScenes} fills it with a scene.
     *
     * @return the new globe's id
     */
    public static int create(MinecraftServer server, GlobeKind kind, boolean withScene) {
        GlobeSavedData data = GlobeSavedData.get(server);
        int id = data.allocateId(kind);
        data.setSize(id, DEFAULT_SIZE);
        ServerLevel level = server.getLevel(LEVEL);
        // Without the pocket level, the id and size are still recorded, but no vessel or snapshot
        // is built.
        if (level == null) return id;
        BlockPos min = interiorMin(server, id);
        buildShell(level, min, kind, DEFAULT_SIZE,
                WorldsInGlassMod.GLOBE_WALL.get().defaultBlockState());
        if (withScene) GlobeScenes.build(level, min, kind);
        data.storeSnapshot(id, GlobeSnapshot.capture(level, min, kind, DEFAULT_SIZE));
        return id;
    }

    /**
     * Rebuilds a globe in place at a new size: the walls follow, and everything inside
     * comes along — blocks, block-entity data and entities keep their place relative to
     * the centered geometry. {@link #blocksLostByResize} counts the blocks a shrink
     * would drop; blocks that end up outside the new shape are dropped.
     */
    public static void resize(MinecraftServer server, int id, int newSize) {
        resize(server, id, newSize, false);
    }

    /** Moves a globe into a slot of its own, rebuilding it there at its current size,
     * when its slot's capacity is below 318. */
    static void giveOwnSlot(MinecraftServer server, int id) {
        GlobeSavedData data = GlobeSavedData.get(server);
        // A globe already in a slot of at least this capacity is left where it stands.
        if (data.capacity(id) < 318) resize(server, id, data.sizeOf(id), true);
    }

    private static void resize(MinecraftServer server, int id, int newSize, boolean newSlot) {
        ServerLevel level = server.getLevel(LEVEL);
        GlobeSavedData data = GlobeSavedData.get(server);
        int oldSize = data.sizeOf(id);
        // The same size rebuilds only when a new slot is asked for.
        if (level == null || oldSize == newSize && !newSlot) return;
        GlobeKind kind = data.kindOf(id);

        BlockPos oldMin = interiorMin(server, id);
        // Lift the interior (and every entity in it) to scratch first, so nothing is
        // lost when the old and new geometry overlap.
        Map<BlockPos, BlockState> states = new HashMap<>();
        Map<BlockPos, CompoundTag> blockData = new HashMap<>();
        forEachBlock(level, oldMin, oldSize, (x, y, z, state, pos) -> {
            if (!kind.inside(x, y, z, oldSize)) return;
            BlockPos cell = new BlockPos(x, y, z);
            states.put(cell, state);
            BlockEntity be = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
            if (be != null) blockData.put(cell, be.saveWithoutMetadata(level.registryAccess()));
        });
        // Entities are gathered before the space is cleared, and they are moved only after the new
        // shell and blocks are in place.
        List<Entity> entities = level.getEntitiesOfClass(Entity.class, spaceBox(oldMin, oldSize));

        // The old interior and shell are torn down before any new block is set. This lets an
        // overlapping new geometry be built over empty space.
        clearSpace(level, oldMin, kind, oldSize, false);
        buildShell(level, oldMin, kind, oldSize, Blocks.AIR.defaultBlockState());
        // A new slot is taken when asked for or when the current one is too small.
        if (newSlot || newSize > data.capacity(id)) data.giveSlot(id);

        BlockPos min = interiorMin(server, id);
        // Half the size change, applied on each side so the contents stay centered. For example,
        // 16 to 24 gives 4, so old cell (0,0,0) lands at (4,4,4), or at (4,0,4) in a vessel with a
        // floor. Shrinking 24 to 16 gives -4. This must match resizedCell, or blocksLostByResize
        // will count different blocks than a resize drops.
        int shift = (newSize - oldSize) / 2;
        int shiftY = kind.space.hasFloor() ? 0 : shift; // vessels with a floor grow upward only
        buildShell(level, min, kind, newSize, WorldsInGlassMod.GLOBE_WALL.get().defaultBlockState());
        states.forEach((cell, state) -> {
            int x = cell.getX() + shift, y = cell.getY() + shiftY, z = cell.getZ() + shift;
            if (!kind.inside(x, y, z, newSize)) return; // no room for this cell after shrinking
            BlockPos pos = min.offset(x, y, z);
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            CompoundTag tag = blockData.get(cell);
            // The block entity is looked up only after setBlock has placed its block, and only
            // when data was saved for that cell.
            BlockEntity be = tag == null ? null : level.getBlockEntity(pos);
            if (be != null) be.loadWithComponents(tag, level.registryAccess());
        });

        // Entities ride along in world coordinates, so move them by the slots' delta.
        int moveX = min.getX() - oldMin.getX() + shift, moveY = shiftY, moveZ = min.getZ() - oldMin.getZ() + shift;
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                player.teleportTo(level, player.getX() + moveX, player.getY() + moveY,
                        player.getZ() + moveZ, player.getYRot(), player.getXRot());
            } else {
                entity.teleportTo(entity.getX() + moveX, entity.getY() + moveY, entity.getZ() + moveZ);
            }
        }
        data.setSize(id, newSize);
        data.storeSnapshot(id, GlobeSnapshot.capture(level, min, kind, newSize));
    }

    /** Where, relative to the interior, a cell lands once a resize centers the geometry:
     * half the growth on each axis, none in Y for vessels with a floor. */
    private static BlockPos resizedCell(GlobeKind kind, int oldSize, int newSize, int x, int y, int z) {
        int shift = (newSize - oldSize) / 2;
        return new BlockPos(x + shift, y + (kind.space.hasFloor() ? 0 : shift), z + shift);
    }

    /** Blocks a resize to {@code newSize} would drop: non-air blocks sitting outside
     * the centered, smaller shape. */
    public static int blocksLostByResize(MinecraftServer server, int id, int newSize) {
        ServerLevel level = server.getLevel(LEVEL);
        GlobeSavedData data = GlobeSavedData.get(server);
        int oldSize = data.sizeOf(id);
        // Growing or keeping the size never drops blocks.
        if (level == null || newSize >= oldSize) return 0;
        GlobeKind kind = data.kindOf(id);
        int[] lost = {0};
        forEachBlock(level, interiorMin(server, id), oldSize, (x, y, z, state, pos) -> {
            BlockPos to = resizedCell(kind, oldSize, newSize, x, y, z);
            if (kind.inside(x, y, z, oldSize)
                    && !kind.inside(to.getX(), to.getY(), to.getZ(), newSize)) lost[0]++;
        });
        return lost[0];
    }

    /** True when the globe's interior holds no blocks (or the pocket is not loaded). */
    public static boolean isEmpty(MinecraftServer server, int id) {
        ServerLevel level = server.getLevel(LEVEL);
        GlobeSavedData data = GlobeSavedData.get(server);
        // A pocket that is not loaded counts as empty.
        if (level == null) return true;
        GlobeKind kind = data.kindOf(id);
        int size = data.sizeOf(id);
        boolean[] found = {false};
        forEachBlock(level, interiorMin(server, id), size, (x, y, z, state, pos) -> {
            if (kind.inside(x, y, z, size)) found[0] = true;
        });
        return !found[0];
    }

    /** The box spanned by a globe's interior, for scanning entities inside it. */
    static AABB spaceBox(BlockPos min, int size) {
        return new AABB(min.getX(), min.getY(), min.getZ(), min.getX() + size,
                min.getY() + size, min.getZ() + size);
    }

    /** Optionally discards entities inside a region (players are spared) and clears
     * every block inside the vessel's shape. */
    static void clearSpace(ServerLevel level, BlockPos min, GlobeKind kind, int size,
            boolean removeEntities) {
        if (removeEntities) {
            for (Entity entity : level.getEntitiesOfClass(Entity.class, spaceBox(min, size),
                    e -> !(e instanceof Player))) {
                entity.discard();
            }
        }
        // Positions are collected first and cleared after the walk, so the section being read is
        // not changed mid-walk.
        List<BlockPos> filled = new ArrayList<>();
        forEachBlock(level, min, size, (x, y, z, state, pos) -> {
            if (kind.inside(x, y, z, size)) filled.add(pos.immutable());
        });
        for (BlockPos pos : filled) {
            // The block entity goes before the block, and drops are suppressed, so clearing yields
            // no items.
            if (level.getBlockEntity(pos) != null) level.removeBlockEntity(pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
        }
    }

    // --- walking in and out -------------------------------------------------

    /** Teleports the player into the globe, remembering where to return to. */
    public static void enter(ServerPlayer player, GlobeBlockEntity globe) {
        ServerLevel pocket = player.server.getLevel(LEVEL);
        if (pocket == null || !(player.level() instanceof ServerLevel outside)) return;

        boolean nested = outside.dimension() == LEVEL;
        int id = globe.ensureGlobe(player.server);
        // A globe placed inside its own interior cannot be entered from inside it.
        if (nested && idAt(player.server, globe.getBlockPos()) == id) return; // a globe standing inside itself

        if (nested) {
            // Depth must stay in check, and no globe may be entered while already
            // inside it, or a loop of globes could nest forever.
            ListTag around = player.getPersistentData().getList(OUTER_KEY, Tag.TAG_COMPOUND);
            // The globe the player is in now counts as well as every globe around it.
            boolean already = player.getPersistentData().getCompound(GlobeView.GLOBE_KEY).getInt("Id") == id;
            for (int i = 0; i < around.size(); i++) {
                already |= around.getCompound(i).contains("Id")
                        && around.getCompound(i).getInt("Id") == id;
            }
            if (already) {
                player.displayClientMessage(Component.translatable("worldsinglass.message.already_inside"), true);
                return;
            }
            // around holds the outer globes. One more counts the current globe, and one more
            // counts the globe being entered. With MAX_DEPTH 8, six outer globes give 8 and the
            // player may enter; seven give 9 and the player is refused.
            if (around.size() + 2 > MAX_DEPTH) {
                player.displayClientMessage(Component.translatable("worldsinglass.message.too_deep"), true);
                return;
            }
        }

        // Make sure the globe has its own slot before anyone is put inside it.
        giveOwnSlot(player.server, id);

        CompoundTag back = new CompoundTag();
        back.putString("Dim", player.level().dimension().location().toString());
        back.putDouble("X", player.getX());
        back.putDouble("Y", player.getY());
        back.putDouble("Z", player.getZ());
        back.putFloat("Yaw", player.getYRot());
        back.putFloat("Pitch", player.getXRot());
        // Inside another globe, also record that globe and the offset within it, so
        // leaving recomputes the landing spot from wherever that globe stands then.
        int outerId = nested ? idAt(player.server, player.blockPosition()) : -1;
        if (outerId >= 0) {
            BlockPos outerMin = interiorMin(player.server, outerId);
            back.putInt("Id", outerId);
            // The offset is relative to the outer globe's interior corner. If that globe is
            // resized or reslotted before the player leaves, the way back follows it.
            back.putDouble("RX", player.getX() - outerMin.getX());
            back.putDouble("RY", player.getY() - outerMin.getY());
            back.putDouble("RZ", player.getZ() - outerMin.getZ());
        }
        CompoundTag data = player.getPersistentData();
        ListTag returns = data.getList(RETURNS_KEY, Tag.TAG_COMPOUND);
        // Fold any single return into the list before appending.
        if (returns.isEmpty() && data.contains(RETURN_KEY)) {
            returns.add(data.getCompound(RETURN_KEY));
        }
        data.remove(RETURN_KEY);
        returns.add(back);
        data.put(RETURNS_KEY, returns);

        // The current globe is pushed onto the outer stack. leave pops it back into place when
        // this globe is left.
        if (data.contains(GlobeView.GLOBE_KEY)) {
            // The globe the player was in becomes an outer one.
            ListTag outer = data.getList(OUTER_KEY, Tag.TAG_COMPOUND);
            outer.add(data.getCompound(GlobeView.GLOBE_KEY));
            data.put(OUTER_KEY, outer);
        }

        // Find leashed creatures before the player moves away from them.
        List<Mob> friends = GlobeCreatures.leashedTo(player);

        BlockPos spawn = findSpawn(pocket, interiorMin(player.server, id),
                GlobeSavedData.get(player.server).sizeOf(id));
        player.teleportTo(pocket, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        // Fall distance is cleared so the teleport does not cause fall damage.
        player.fallDistance = 0;
        if (GlobeCreatures.bringAlong(friends, player)) {
            GlobeAdvancements.award(player, "plus_one");
        }
        player.displayClientMessage(Component.translatable("worldsinglass.message.entered"), false);
        GlobeView.rememberGlobe(player, outside, globe.getBlockPos(), id);
        GlobeView.sendView(player);
        GlobeAdvancements.award(player, "step_inside");
        if (nested) GlobeAdvancements.award(player, "deeper_still");
    }

    /**
     * Returns the player to the position they last entered from, or to world spawn if
     * that is gone.
     */
    public static void leave(ServerPlayer player) {
        MinecraftServer server = player.server;
        if (player.level().dimension() == LEVEL) {
            // Update the picture of the globe being left.
            refreshSnapshot(server, idAt(server, player.blockPosition()));
        }
        CompoundTag data = player.getPersistentData();
        // Pop the innermost way back, falling back to a single stored return.
        ListTag returns = data.getList(RETURNS_KEY, Tag.TAG_COMPOUND);
        // The innermost entry is popped. With neither a stack nor a single return present, the
        // compound read is empty.
        CompoundTag back = returns.isEmpty() == false
                ? (CompoundTag) returns.remove(returns.size() - 1)
                : data.getCompound(RETURN_KEY);
        data.remove(RETURN_KEY);
        if (returns.isEmpty()) data.remove(RETURNS_KEY);
        else data.put(RETURNS_KEY, returns);
        // If there is an outer globe, the player is back inside it.
        ListTag outer = data.getList(OUTER_KEY, Tag.TAG_COMPOUND);
        // The outer globe popped here becomes the globe the player is in, so it matches the
        // landing spot taken from back.
        if (!outer.isEmpty()) {
            data.put(GlobeView.GLOBE_KEY, outer.remove(outer.size() - 1));
            if (outer.isEmpty()) data.remove(OUTER_KEY);
            else data.put(OUTER_KEY, outer);
        } else {
            GlobeView.forgetGlobe(player); // walking back out, nothing around it
        }

        // Find leashed creatures before the player moves away from them.
        List<Mob> friends = GlobeCreatures.leashedTo(player);

        ResourceLocation dim = ResourceLocation.tryParse(back.getString("Dim"));
        ServerLevel target = dim == null ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        // The player falls back to the overworld spawn when the dimension cannot be resolved. The
        // same happens when the target is the pocket but no globe around the player is known. All
        // return data is cleared, so later exits start fresh.
        if (target == null || target.dimension() == LEVEL && !data.contains(GlobeView.GLOBE_KEY)) {
            data.remove(OUTER_KEY); // never trap the player back into the pocket
            data.remove(RETURNS_KEY);
            GlobeView.forgetGlobe(player);
            target = server.overworld();
            BlockPos spawn = target.getSharedSpawnPos();
            player.teleportTo(target, spawn.getX() + 0.5, spawn.getY(),
                    spawn.getZ() + 0.5, player.getYRot(), player.getXRot());
            return;
        }
        double x = back.getDouble("X");
        double y = back.getDouble("Y");
        double z = back.getDouble("Z");
        if (target.dimension() == LEVEL) {
            // Positions that no longer lie inside the outer globe fall back to that
            // globe's spawn spot.
            int outerId = back.contains("Id") ? back.getInt("Id") : idAt(server, BlockPos.containing(x, y, z));
            if (outerId >= 0) {
                BlockPos outerMin = interiorMin(server, outerId);
                if (back.contains("RX")) {
                    // Where this globe stands now plus where the player stood inside it.
                    x = outerMin.getX() + back.getDouble("RX");
                    y = outerMin.getY() + back.getDouble("RY");
                    z = outerMin.getZ() + back.getDouble("RZ");
                }
                GlobeSavedData saved = GlobeSavedData.get(server);
                int size = saved.sizeOf(outerId);
                // The landing cell is checked against the globe's current kind and size. After a
                // shrink, a spot outside the shape is replaced by the globe's spawn spot.
                BlockPos cell = BlockPos.containing(x, y, z).subtract(outerMin);
                if (!saved.kindOf(outerId).inside(cell.getX(), cell.getY(), cell.getZ(), size)) {
                    BlockPos spot = findSpawn(target, outerMin, size);
                    x = spot.getX() + 0.5;
                    y = spot.getY();
                    z = spot.getZ() + 0.5;
                }
            }
        }
        player.teleportTo(target, x, y, z, back.getFloat("Yaw"), back.getFloat("Pitch"));
        player.fallDistance = 0;
        GlobeCreatures.bringAlong(friends, player);
        if (target.dimension() == LEVEL) GlobeView.sendView(player);
    }

    /**
     * Drops every way back out of any globe: the return entries, the outer-globe stack
     * and the remembered globe.
     */
    static void forgetWayBack(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.remove(RETURN_KEY);
        data.remove(RETURNS_KEY);
        data.remove(OUTER_KEY);
        GlobeView.forgetGlobe(player);
    }

    // --- snow ---------------------------------------------------------------

    /**
     * Settles snow into one globe: a sample of columns each gets a new snow layer on
     * its highest block, or one more layer on snow this globe placed, up to three.
     * New snow gets a melt deadline in {@link GlobeSavedData}, and the snapshot is
     * refreshed at the end.
     */
    static void settleSnow(MinecraftServer server, int id) {
        ServerLevel level = server.getLevel(LEVEL);
        if (level == null) return;
        GlobeSavedData data = GlobeSavedData.get(server);
        GlobeKind kind = data.kindOf(id);
        int size = data.sizeOf(id);
        BlockPos min = interiorMin(server, id);
        Map<Long, Long> snow = data.settledSnow(id);
        long now = level.getGameTime();
        RandomSource random = level.random;
        // A random sample of columns rather than every one, capped for big globes.
        int columns = Math.min(size * size * 2 / 5, 900);
        for (int i = 0; i < columns; i++) {
            int x = random.nextInt(size), z = random.nextInt(size);
            for (int y = size - 1; y >= 0; y--) {
                if (!kind.inside(x, y, z, size)) continue;
                BlockPos pos = min.offset(x, y, z);
                BlockState state = level.getBlockState(pos);
                if (state.isAir()) continue; // nothing here — keep looking down
                long meltAt = now + 2400L + random.nextInt(3600); // 2-5 minutes
                if (state.is(Blocks.SNOW)) {
                    int layers = state.getValue(SnowLayerBlock.LAYERS);
                    // Only snow placed here by the globe grows, and only up to three layers.
                    if (layers < 3 && snow.containsKey(pos.asLong())) {
                        level.setBlock(pos, state.setValue(SnowLayerBlock.LAYERS, layers + 1), Block.UPDATE_ALL);
                        snow.put(pos.asLong(), meltAt);
                    }
                } else {
                    BlockPos above = pos.above();
                    BlockState layer = Blocks.SNOW.defaultBlockState();
                    // New snow needs an interior cell above that is empty and a surface snow can
                    // survive on.
                    if (kind.inside(x, y + 1, z, size)
                            && level.getBlockState(above).isAir() && layer.canSurvive(level, above)) {
                        level.setBlock(above, layer, Block.UPDATE_ALL);
                        snow.put(above.asLong(), meltAt);
                    }
                }
                // The first non-air cell ends the column, whether or not snow was added there.
                break; // one new flake per column per pass
            }
        }
        data.setDirty();
        refreshSnapshot(server, id);
    }

    /** Brings every melt deadline of the globe's snow forward to within a short,
     * randomly staggered delay, so the snow melts soon but not all at once. */
    static void thaw(MinecraftServer server, int id) {
        ServerLevel level = server.getLevel(LEVEL);
        if (level == null) return;
        GlobeSavedData data = GlobeSavedData.get(server);
        long now = level.getGameTime();
        data.settledSnow(id).replaceAll((pos, meltAt) ->
                Math.min(meltAt, now + 40L + level.random.nextInt(1000)));
        data.setDirty();
    }

    /** Melts the globes' due snow: one layer comes off each due snow block and what is
     * left is rescheduled. Entries whose block is no longer snow leave the map. */
    private static void meltSnow(MinecraftServer server, ServerLevel level) {
        GlobeSavedData data = GlobeSavedData.get(server);
        long now = level.getGameTime();
        // The set of globes is copied, so entries removed or changed during the melt do not
        // disturb the loop.
        for (int id : new ArrayList<>(data.globesWithSnow())) {
            Map<Long, Long> snow = data.settledSnow(id);
            boolean changed = false;
            var it = snow.entrySet().iterator();
            while (it.hasNext()) {
                var entry = it.next();
                BlockPos pos = BlockPos.of(entry.getKey());
                // Snow in unloaded chunks keeps its entry and melts once that chunk is loaded
                // again.
                if (entry.getValue() > now || !level.isLoaded(pos)) continue;
                BlockState state = level.getBlockState(pos);
                if (!state.is(Blocks.SNOW)) { it.remove(); continue; }
                int layers = state.getValue(SnowLayerBlock.LAYERS);
                if (layers > 1) {
                    level.setBlock(pos, state.setValue(SnowLayerBlock.LAYERS, layers - 1), Block.UPDATE_ALL);
                    entry.setValue(now + 200L + level.random.nextInt(600)); // re-check in 10-40s
                } else {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    it.remove();
                }
                changed = true;
            }
            if (changed) data.setDirty();
        }
    }

    // --- spawns and snapshots -----------------------------------------------

    /** Finds a safe standing spot near the interior's center, searching outward in
     * square rings. Failing that, the lowest interior cell of the center column, and
     * failing that the center itself. Returns a world position. */
    private static BlockPos findSpawn(ServerLevel level, BlockPos min, int size) {
        // min must be the interior corner of a globe, because the vessel kind is found through
        // that globe's slot.
        GlobeKind kind = GlobeSavedData.get(level.getServer()).kindOf(idAt(level.getServer(), min));
        // The search runs up to 24 rings, fewer in small globes. Size 16 tries rings 0 to 7, and
        // ring 0 is the center column alone.
        for (int ring = 0; ring < Math.min(size / 2, 24); ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Only the perimeter of each square ring is tested; its inside was covered by
                    // smaller rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    BlockPos spot = standingSpot(level, min, size, kind, size / 2 + dx, size / 2 + dz);
                    if (spot != null) return spot;
                }
            }
        }
        // No safe spot: any room at all, bottom-up; failing that the center anyway.
        for (int y = 0; y < size; y++) {
            if (kind.inside(size / 2, y, size / 2, size)) return min.offset(size / 2, y, size / 2);
        }
        return min.offset(size / 2, size / 2, size / 2);
    }

    /** The lowest safe standing spot in one column: solid floor, three clear cells
     * inside the globe, and no fluid at the feet, head or floor. */
    @Nullable
    private static BlockPos standingSpot(ServerLevel level, BlockPos min, int size,
                                         GlobeKind kind, int x, int z) {
        // A spot needs the feet cell and two cells above it inside the shape, so y stops 3 below
        // the top.
        for (int y = 0; y + 2 < size; y++) {
            if (!kind.inside(x, y, z, size) || !kind.inside(x, y + 1, z, size)
                    || !kind.inside(x, y + 2, z, size)) {
                continue;
            }
            BlockPos feet = min.offset(x, y, z);
            if (solid(level, feet.below()) && !solid(level, feet)
                    && !solid(level, feet.above()) && !solid(level, feet.above(2))
                    && level.getFluidState(feet).isEmpty()
                    && level.getFluidState(feet.above()).isEmpty()
                    && level.getFluidState(feet.below()).isEmpty()) {
                return feet;
            }
        }
        return null;
    }

    private static boolean solid(ServerLevel level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Captures and stores a fresh snapshot of one globe's interior. */
    static void refreshSnapshot(MinecraftServer server, int id) {
        ServerLevel level = server.getLevel(LEVEL);
        if (level == null || id < 0) return;
        GlobeSavedData data = GlobeSavedData.get(server);
        data.storeSnapshot(id, GlobeSnapshot.capture(level, interiorMin(server, id),
                data.kindOf(id), data.sizeOf(id)));
    }

    // --- background simulation ----------------------------------------------

    /** Chunk ticket that keeps active globes loaded. */
    private static final TicketType<ChunkPos> TICKET =
            TicketType.create("worldsinglass:globe", Comparator.comparingLong(ChunkPos::toLong));

    /** A globe's entities are re-sampled every this many ticks. */
    public static final int ENTITY_INTERVAL = 4;

    /** Ticks to keep a globe active after it was last seen. */
    private static final int ACTIVE_TICKS = 40;

    /**
     * The latest record of a globe's inhabitants, versioned so unchanged frames need
     * not be re-sent.
     *
     * The list holds one compound per living thing, positioned relative to the
     * interior's minimum corner:
     *
     * <ul>
     *   <li>{@code T} the type id; {@code I} the live entity's id;
     *   <li>{@code X}/{@code Y}/{@code Z} interior coordinates; {@code B}/{@code H}
     *       the body's and the head's facing;
     *   <li>{@code W} a marker while the living thing is in water;
     *   <li>players add {@code P} the UUID, {@code N} the name, {@code Xr} the pitch,
     *       {@code C} while crouching;
     *   <li>everything else carries its look under {@code L} (see {@link #looks}).
     * </ul>
     */
    public record EntityFrame(ListTag entities, long version) {}

    /** Globe id → server tick it was last seen. */
    private static final Map<Integer, Integer> lastSeen = new HashMap<>();
    /** Globe id → chunk-ticketed bounds, so changes can be reconciled each tick. */
    private static final Map<Integer, Ticketed> ticketed = new HashMap<>();
    /** Globe id → latest entity frame; entries live while a globe is active. */
    private static final Map<Integer, EntityFrame> frames = new HashMap<>();

    /** Records that something looked at this globe, keeping it active. */
    static void markSeen(MinecraftServer server, int id) {
        lastSeen.put(id, server.getTickCount());
    }

    /** The current entity frame for a globe, if it is active. */
    @Nullable
    static EntityFrame entityFrame(int id) {
        return frames.get(id);
    }

    /** Samples the living things inside a globe, players included, and stores a new
     * frame version only when something changed. */
    private static void captureEntities(ServerLevel level, int id, BlockPos min, int size) {
        ListTag list = entityTags(level, spaceBox(min, size), min, true);
        EntityFrame old = frames.get(id);
        // Frames are compared by content, so an unchanged sample keeps its version and need not be
        // re-sent. The first frame of a globe is version 1.
        if (old == null || !old.entities().equals(list)) {
            frames.put(id, new EntityFrame(list, old == null ? 1 : old.version() + 1));
        }
    }

    /** The living things inside a box, written relative to {@code origin}.
     *
     * With {@code players}, non-spectating players are included along with their
     * names; without it, players are left out. */
    static ListTag entityTags(ServerLevel level, AABB box, BlockPos origin) {
        return entityTags(level, box, origin, false);
    }

    static ListTag entityTags(ServerLevel level, AABB box, BlockPos origin, boolean players) {
        ListTag list = new ListTag();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && (players ? !e.isSpectator() : !(e instanceof Player)))) {
            ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            CompoundTag tag = new CompoundTag();
            tag.putString("T", type.toString());
            tag.putInt("I", e.getId());
            tag.putFloat("X", (float) (e.getX() - origin.getX()));
            tag.putFloat("Y", (float) (e.getY() - origin.getY()));
            tag.putFloat("Z", (float) (e.getZ() - origin.getZ()));
            tag.putFloat("B", e.yBodyRot);
            tag.putFloat("H", e.yHeadRot);
            if (e.isInWater()) tag.putBoolean("W", true);
            if (e instanceof Player player) {
                tag.putUUID("P", player.getUUID());
                tag.putString("N", player.getGameProfile().getName());
                tag.putFloat("Xr", player.getXRot());
                if (player.isCrouching()) tag.putBoolean("C", true);
            } else {
                CompoundTag looks = looks(e);
                if (!looks.isEmpty()) tag.put("L", looks);
            }
            list.add(tag);
        }
        return list;
    }

    /** Which keys of a creature's saved compound decide how it looks. Everything else
     * in that compound changes constantly and would churn the frame for nothing. */
    private static final java.util.Set<String> LOOK_KEYS = java.util.Set.of(
            "Type", "variant", "Variant", "RabbitType", "Pumpkin",
            "Color", "CollarColor", "Sheared", "Saddle", "IsBaby", "Age",
            "CustomName", "ArmorItems", "HandItems");

    /** Globes larger than this refresh their snapshot only while occupied, and less
     * often. */
    private static final int LIVE_CAPTURE_SIZE = 64;

    /** The subset of a creature's saved compound that says what it looks like. */
    private static CompoundTag looks(LivingEntity e) {
        CompoundTag all = e.saveWithoutId(new CompoundTag());
        CompoundTag looks = new CompoundTag();
        for (String key : LOOK_KEYS) {
            Tag value = all.get(key);
            // Only baby or adult matters for the look, so the ticking age is reduced
            // to one of two fixed values.
            if (key.equals("Age") && value != null) {
                // Negative age means a baby. Mapping it to -24000 or 0 keeps the ticking age from
                // changing the frame.
                looks.putInt(key, all.getInt(key) < 0 ? -24000 : 0);
            } else if (value != null) {
                looks.put(key, value);
            }
        }
        return looks;
    }

    private record Ticketed(BlockPos min, int size) {}

    private static void setTickets(ServerLevel level, Ticketed area, boolean ticketOn) {
        BlockPos min = area.min();
        for (int cx = min.getX() >> 4; cx <= (min.getX() + area.size() - 1) >> 4; cx++) {
            for (int cz = min.getZ() >> 4; cz <= (min.getZ() + area.size() - 1) >> 4; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                if (ticketOn) {
                    // Add and remove must use the same ticket type, level and key for a removal to
                    // cancel the matching add.
                    level.getChunkSource().addRegionTicket(TICKET, chunk, 2, chunk);
                } else {
                    level.getChunkSource().removeRegionTicket(TICKET, chunk, 2, chunk);
                }
            }
        }
    }

    /**
     * Runs once per server tick: melts snow, catches falling players, keeps occupied
     * and recently seen globes chunk-loaded, samples their entities and refreshes
     * their snapshots.
     */
    static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        GlobeView.tick(server);
        ServerLevel level = server.getLevel(LEVEL);
        if (level == null) return;
        int now = server.getTickCount();
        GlobeSavedData data = GlobeSavedData.get(server);

        // Snow melts on its own clock, whether anyone is watching or not.
        if (now % 40 == 0) meltSnow(server, level);

        // Every 10 ticks: the safety net for players falling out of the globes.
        if (now % 10 == 0) catchFalling(server, level, data);

        // Globes with a player inside, directly or further in, are occupied.
        Set<Integer> occupied = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            int id = idAt(server, player.blockPosition());
            if (id >= 0) occupied.add(id);
            // A globe around the player's current one is occupied just the same.
            ListTag outer = player.getPersistentData().getList(OUTER_KEY, Tag.TAG_COMPOUND);
            for (int i = 0; i < outer.size(); i++) {
                if (outer.getCompound(i).contains("Id")) occupied.add(outer.getCompound(i).getInt("Id"));
            }
        }
        // Recently seen globes stay active as well.
        Set<Integer> active = new HashSet<>(occupied);
        // Globes not seen in the last 40 ticks drop out unless they are occupied.
        lastSeen.entrySet().removeIf(e -> now - e.getValue() > ACTIVE_TICKS);
        active.addAll(lastSeen.keySet());

        for (int id : active) {
            Ticketed area = new Ticketed(interiorMin(server, id), data.sizeOf(id));
            Ticketed had = ticketed.get(id);
            // Record equality compares corner and size. A moved or resized globe has its old
            // tickets removed before the new ones are added, so no chunk stays ticketed for a
            // stale area.
            if (!area.equals(had)) {
                if (had != null) setTickets(level, had, false);
                setTickets(level, area, true);
                ticketed.put(id, area);
            }
        }
        Iterator<Map.Entry<Integer, Ticketed>> it = ticketed.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Ticketed> e = it.next();
            // Inactive globes lose their chunk tickets and their last entity frame together.
            if (!active.contains(e.getKey())) {
                setTickets(level, e.getValue(), false);
                frames.remove(e.getKey()); // the last frame goes with its chunks
                it.remove();
            }
        }
        if (active.isEmpty()) return;
        // This keeps the pocket level from counting as empty while any globe is active.
        level.resetEmptyTime(); // keep the pocket level from counting as empty

        if (now % ENTITY_INTERVAL == 0) {
            // Every active id was given a ticketed area just above, so this lookup is never null.
            for (int id : active) captureEntities(level, id, ticketed.get(id).min(), data.sizeOf(id));
        }

        // Small globes refresh every second; big ones only while occupied, every 5 seconds.
        for (int id : active) {
            boolean big = data.sizeOf(id) > LIVE_CAPTURE_SIZE;
            // && binds tighter than ||. Small globes refresh every 20 ticks; big ones refresh
            // every 100 ticks, and only while occupied.
            if (!big && now % 20 == 0 || big && occupied.contains(id) && now % 100 == 0) {
                refreshSnapshot(server, id);
            }
        }
    }

    /**
     * Catches any non-spectating player who has dropped below the globes' floor level:
     * inside a globe's slot they are put back on that globe's spawn spot, otherwise
     * they leave the pocket.
     */
    private static void catchFalling(MinecraftServer server, ServerLevel level, GlobeSavedData data) {
        // A copy is used because leave and teleporting can change the level's player list during
        // the loop.
        for (ServerPlayer player : List.copyOf(level.players())) {
            // With BASE_Y 64, only players at Y 61 or below are caught.
            if (player.getY() > BASE_Y - 3 || player.isSpectator()) continue;
            int id = idAt(server, player.blockPosition());
            player.fallDistance = 0;
            player.setDeltaMovement(Vec3.ZERO);
            if (id >= 0) {
                BlockPos spot = findSpawn(level, interiorMin(server, id), data.sizeOf(id));
                player.teleportTo(level, spot.getX() + 0.5, spot.getY(),
                        spot.getZ() + 0.5, player.getYRot(), player.getXRot());
            } else {
                // No globe under them: take the way back out.
                leave(player);
            }
        }
    }

    /**
     * The static maps are cleared so a later server in the same process starts with no stale
     * globes, tickets or frames.
     */
    static void onServerStopped(ServerStoppedEvent event) {
        lastSeen.clear();
        ticketed.clear();
        frames.clear();
        GlobeView.clear();
        GlobeImport.forgetHeldImports();
    }
}
