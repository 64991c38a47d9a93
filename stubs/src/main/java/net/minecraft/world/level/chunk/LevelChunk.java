// Stand-in for Minecraft's LevelChunk: a 16-wide column of sections and its block entities.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    @Nullable
    private LevelChunkSection section(int y) {
        int i = level.getSectionIndexFromSectionY(y >> 4);
        return i < 0 || i >= sections.length ? null : sections[i];
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunkSection s = section(pos.getY());
        return s == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState()
                : s.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /**
     * Sets a block as the game's chunk does: the old block's removal, the new one's placement (server
     * side), and its block entity made or updated. Returns the old state, or null when nothing changed.
     */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        LevelChunkSection s = section(pos.getY());
        if (s == null) return null;
        BlockState old = s.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        // Unlike the game's chunk, no heightmaps or lighting are updated for the change.
        if (old == state) return null;
        boolean sameBlock = old.getBlock() == state.getBlock();
        if (!level.isClientSide) {
            old.onRemove(level, pos, state, moved);
        } else if (!sameBlock && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (!getBlockState(pos).is(state.getBlock())) return null;
        if (!level.isClientSide) state.onPlace(level, pos, old, moved);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        unsaved = true;
        return old;
    }

    /** Writes a block straight into its section, for world generation and loading. */
    public void setBlockStateRaw(int x, int y, int z, BlockState state) {
        LevelChunkSection s = section(y);
        if (s != null) s.setBlockState(x & 15, y & 15, z & 15, state);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Nothing checks that the block at the position takes a block entity, and no ticker or
     * game-event listener is set up, as the game does.
     */
    public void addAndRegisterBlockEntity(BlockEntity be) {
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    public Collection<BlockEntity> getBlockEntities() {
        return blockEntities.values();
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }
}
