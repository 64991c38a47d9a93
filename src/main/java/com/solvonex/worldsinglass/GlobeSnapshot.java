package com.solvonex.worldsinglass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

/**
 * A globe's contents as an immutable, downsampled grid of block states.
 *
 * Cells are palette indices; palettes of up to 256 entries serialise as a byte array.
 * Empty cells read as air.
 */
public final class GlobeSnapshot {
    /** Grid edge cap: beyond this, sample the interior down instead of storing it all. */
    public static final int MAX_GRID = 64;

    /**
     * Grid edge length in cells, and how many interior blocks each cell spans per axis.
     */
    private final int size;
    private final int scale;
    private final List<BlockState> palette;
    /**
     * Flat index (y * size + z) * size + x into palette, size³ entries long.
     */
    private final int[] cells;
    /** Full metadata of block entities captured at 1:1 scale, keyed by flat cell index. */
    private final Map<Integer, CompoundTag> blockEntities;

    /** Opaque per-snapshot cache slot for renderer data. */
    public Object clientCache;

    /** Distance from the grid centre to the farthest corner of any non-air cell; negative until computed. */
    private double contentRadius = -1;

    /** Cached result of {@link #visibleBlocks()}. */
    private List<BlockPos> visible;

    /** Cached result of {@link #fluidCells()}. */
    private List<BlockPos> fluids;

    /** Derived framing, cached per snapshot. */
    private MiniatureLayout cachedLayout;

    /** The layout derived from the captured content, shared by every viewer of this snapshot. */
    public MiniatureLayout layout(GlobeKind kind) {
        // Built once from the first kind passed; later calls return the same layout whatever kind
        // they give.
        if (cachedLayout == null) {
            cachedLayout = MiniatureLayout.compute(kind, this);
        }
        return cachedLayout;
    }

    private GlobeSnapshot(int size, int scale, List<BlockState> palette, int[] cells,
                          Map<Integer, CompoundTag> blockEntities) {
        this.size = size;
        this.scale = scale;
        this.palette = palette;
        this.cells = cells;
        this.blockEntities = blockEntities;
    }

    /**
     * Captures the globe's interior cube into a snapshot. Downsampled cells take a majority
     * vote of the blocks they cover; block entities are kept only at 1:1 scale, without
     * their attachments.
     */
    public static GlobeSnapshot capture(ServerLevel globeLevel, BlockPos min, GlobeKind kind, int globeSize) {
        // scale is the ceiling of globeSize / MAX_GRID and size the ceiling of globeSize / scale:
        // 48 gives 1 and 48, 100 gives 2 and 50, 200 gives 4 and 50, so size never exceeds
        // MAX_GRID.
        int scale = (globeSize + MAX_GRID - 1) / MAX_GRID;
        int size = (globeSize + scale - 1) / scale;
        BlockState[] winner = new BlockState[size * size * size];
        int[] majority = new int[winner.length];       // signed vote per the first-seen block
        Map<Integer, CompoundTag> blockEntities = new HashMap<>();
        GlobeSpace.forEachBlock(globeLevel, min, globeSize, (x, y, z, state, pos) -> {
            if (!kind.inside(x, y, z, globeSize)) {
                return;                                 // cells outside the shape
            }
            // Same y, z, x ordering as get().
            int cell = ((y / scale) * size + (z / scale)) * size + (x / scale);
            // A match adds a vote and any other block removes one; at zero the next block becomes
            // the candidate. This finds the true majority when one exists, otherwise whichever
            // candidate survives. Block states are shared instances, so == compares them.
            if (majority[cell] == 0) {
                winner[cell] = state;
                majority[cell] = 1;
            } else {
                majority[cell] += winner[cell] == state ? 1 : -1;
            }
            // Only 1:1 globes carry their block entities.
            if (scale == 1 && state.hasBlockEntity()) {
                BlockEntity blockEntity = globeLevel.getBlockEntity(pos);
                if (blockEntity != null) {
                    CompoundTag tag = blockEntity.saveWithFullMetadata(globeLevel.registryAccess());
                    // Drop attachments and the block entities of any nested snapshot.
                    tag.remove("neoforge:attachments");
                    // Keeps a globe inside a globe from carrying its own contents' block entities,
                    // so saved data nests no deeper.
                    if (tag.contains("Snapshot", Tag.TAG_COMPOUND)) {
                        tag.getCompound("Snapshot").remove("BlockEntities");
                    }
                    blockEntities.put(cell, tag);
                }
            }
        });
        List<BlockState> palette = new ArrayList<>();
        Map<BlockState, Integer> ids = new HashMap<>();
        int[] cells = new int[winner.length];
        for (int i = 0; i < winner.length; i++) {
            // Cells that saw only blocks outside the shape have no winner and are stored as air.
            BlockState state = winner[i] != null ? winner[i] : Blocks.AIR.defaultBlockState();
            // Palette order follows first appearance in cell order, so equal grids build equal
            // palettes and compare equal.
            cells[i] = ids.computeIfAbsent(state, s -> {
                palette.add(s);
                return palette.size() - 1;
            });
        }
        return new GlobeSnapshot(size, scale, palette, cells, blockEntities);
    }

    public int size() {
        return size;
    }

    public int scale() {
        return scale;
    }

    public BlockState get(int x, int y, int z) {
        return palette.get(cells[(y * size + z) * size + x]);
    }

    /** The saved block entity data at a cell, or null if there is none. */
    public @Nullable CompoundTag blockEntity(int x, int y, int z) {
        return blockEntities.get((y * size + z) * size + x);
    }

    /**
     * Cells worth drawing: non-air cells that render a model or carry a block entity, and
     * are not enclosed by solid neighbours on all six sides.
     */
    public List<BlockPos> visibleBlocks() {
        // Computed once; the grid never changes, so the list stays valid.
        if (visible == null) {
            List<BlockPos> out = new ArrayList<>();
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    for (int x = 0; x < size; x++) {
                        BlockState state = get(x, y, z);
                        // Cells at the grid edge are never buried, since out-of-bounds neighbours
                        // do not count as solid.
                        boolean drawable = state.getRenderShape() == RenderShape.MODEL
                                || blockEntity(x, y, z) != null;
                        if (drawable && !state.isAir() && !buried(x, y, z)) {
                            out.add(new BlockPos(x, y, z));
                        }
                    }
                }
            }
            visible = out;
        }
        return visible;
    }

    public double contentRadius() {
        // An all-air grid gives 0, which is not negative, so the scan still runs only once.
        if (contentRadius < 0) {
            double mid = size / 2.0;
            double best = 0;
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    for (int x = 0; x < size; x++) {
                        if (!get(x, y, z).isAir()) {
                            // Adding 0.5 reaches the cell's outer face: with size 16 the centre is
                            // 8, and cell 15 gives 15.5 - 8 + 0.5 = 8.
                            double dx = Math.abs(x + 0.5 - mid) + 0.5;
                            double dy = Math.abs(y + 0.5 - mid) + 0.5;
                            double dz = Math.abs(z + 0.5 - mid) + 0.5;
                            best = Math.max(best, dx * dx + dy * dy + dz * dz);
                        }
                    }
                }
            }
            contentRadius = Math.sqrt(best);
        }
        return contentRadius;
    }

    /**
     * Fluid cells with at least one neighbour, or the grid edge, that is not the same fluid.
     */
    public List<BlockPos> fluidCells() {
        // Cached like visibleBlocks. The grid edge never counts as the same fluid, so border fluid
        // cells are always listed.
        if (fluids == null) {
            List<BlockPos> out = new ArrayList<>();
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    for (int x = 0; x < size; x++) {
                        FluidState fluid = get(x, y, z).getFluidState();
                        if (fluid.isEmpty()) {
                            continue;
                        }
                        // Enclosed by the same fluid on all six sides: nothing to draw.
                        if (sameFluid(fluid, x - 1, y, z) && sameFluid(fluid, x + 1, y, z)
                                && sameFluid(fluid, x, y - 1, z) && sameFluid(fluid, x, y + 1, z)
                                && sameFluid(fluid, x, y, z - 1) && sameFluid(fluid, x, y, z + 1)) {
                            continue;
                        }
                        out.add(new BlockPos(x, y, z));
                    }
                }
            }
            fluids = out;
        }
        return fluids;
    }

    private boolean inBounds(int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < size && y < size && z < size;
    }

    private boolean sameFluid(FluidState fluid, int x, int y, int z) {
        // isSame compares fluid types, so the flowing and still forms of one fluid match.
        return inBounds(x, y, z) && get(x, y, z).getFluidState().getType().isSame(fluid.getType());
    }

    /** True when all six neighbours render as solid blocks. */
    private boolean buried(int x, int y, int z) {
        return solid(x - 1, y, z) && solid(x + 1, y, z)
                && solid(x, y - 1, z) && solid(x, y + 1, z)
                && solid(x, y, z - 1) && solid(x, y, z + 1);
    }

    private boolean solid(int x, int y, int z) {
        // Checked against an empty getter at the origin, so it depends only on the state, not on
        // any real surroundings.
        return inBounds(x, y, z)
                && get(x, y, z).isSolidRender(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }

    // --- (De)serialisation ---

    public CompoundTag toTag() {
        ListTag paletteTag = new ListTag();
        for (BlockState state : palette) {
            paletteTag.add(NbtUtils.writeBlockState(state));
        }
        CompoundTag tag = new CompoundTag();
        tag.putInt("Size", size);
        tag.putInt("Scale", scale);
        tag.put("Palette", paletteTag);
        // Up to 256 palette indices fit an unsigned byte: index 200 is stored as -56 and read back
        // as 200 by bytesToInts.
        if (palette.size() <= 256) {
            byte[] bytes = new byte[cells.length];
            for (int i = 0; i < cells.length; i++) {
                bytes[i] = (byte) cells[i];
            }
            tag.putByteArray("Bytes", bytes);
        } else {
            tag.putIntArray("Cells", cells);
        }
        if (!blockEntities.isEmpty()) {
            ListTag list = new ListTag();
            blockEntities.forEach((cell, data) -> {
                CompoundTag entry = data.copy();
                // Each entry is a copy, so the snapshot's map is left unchanged; the namespaced
                // key keeps the cell index apart from block entity fields.
                entry.putInt("worldsinglass:cell", cell);
                list.add(entry);
            });
            tag.put("BlockEntities", list);
        }
        return tag;
    }

    public static @Nullable GlobeSnapshot fromTag(CompoundTag tag) {
        // A missing Size reads as 16, and a missing or zero Scale as 1. Sizes above 256 are
        // refused.
        int size = tag.contains("Size") ? tag.getInt("Size") : GlobeSpace.DEFAULT_SIZE;
        int scale = Math.max(1, tag.getInt("Scale"));
        if (size <= 0 || size > GlobeSpace.MAX_SIZE) {
            return null;
        }
        ListTag paletteTag = tag.getList("Palette", Tag.TAG_COMPOUND);
        int[] cells = tag.contains("Bytes")
                ? bytesToInts(tag.getByteArray("Bytes"))
                : tag.getIntArray("Cells");
        // Returns null for an empty palette or a cell count other than size³; with neither Bytes
        // nor Cells present the empty array fails this check.
        if (paletteTag.isEmpty() || cells.length != size * size * size) {
            return null;
        }
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), paletteTag.getCompound(i)));
        }
        // Out-of-range indices degrade to air.
        for (int i = 0; i < cells.length; i++) {
            // Each out-of-range index is pointed at an air entry appended to the palette.
            if (cells[i] < 0 || cells[i] >= palette.size()) {
                palette.add(Blocks.AIR.defaultBlockState());
                cells[i] = palette.size() - 1;
            }
        }
        Map<Integer, CompoundTag> blockEntities = new HashMap<>();
        ListTag list = tag.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i).copy();
            // The cell key is stripped before storing, and entries whose cell lies outside the
            // grid are dropped.
            int cell = entry.getInt("worldsinglass:cell");
            entry.remove("worldsinglass:cell");
            if (cell >= 0 && cell < cells.length) {
                blockEntities.put(cell, entry);
            }
        }
        return new GlobeSnapshot(size, scale, palette, cells, blockEntities);
    }

    private static int[] bytesToInts(byte[] bytes) {
        int[] out = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Masking drops the byte's sign, giving 0 to 255.
            out[i] = bytes[i] & 0xFF;
        }
        return out;
    }

    // Value equality over the grid contents.
    @Override
    public boolean equals(Object o) {
        return o instanceof GlobeSnapshot other
                && size == other.size && scale == other.scale
                && palette.equals(other.palette)
                && Arrays.equals(cells, other.cells)
                && blockEntities.equals(other.blockEntities);
    }

    @Override
    public int hashCode() {
        // Leaves out size and scale; snapshots that are equal still hash equally, since every
        // field used is part of equals.
        return 31 * (31 * palette.hashCode() + Arrays.hashCode(cells)) + blockEntities.hashCode();
    }
}
