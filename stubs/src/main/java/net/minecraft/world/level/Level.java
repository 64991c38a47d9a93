// Stand-in for Minecraft's Level: a world of chunks, block entities and entities, on one side.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    /** Per column, the highest block that shuts out the sky; sky light is full above it. */
    private final Map<Long, Integer> skyTops = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RegistryAccess registryAccess() {
        // Always empty here; the game's level answers with the world's own registries.
        return RegistryAccess.EMPTY;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public RandomSource getRandom() {
        return random;
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    // --- chunks ----------------------------------------------------------------------------------

    /** The chunk, made (and, on a server, generated) on first use as the game loads it. */
    public LevelChunk getChunk(int cx, int cz) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(cx, cz));
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(cx, cz));
            chunks.put(ChunkPos.asLong(cx, cz), chunk);
            generate(chunk);
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    protected void generate(LevelChunk chunk) {
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && chunks.containsKey(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
    }

    // --- blocks ----------------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air; the game gives void air there.
        return isOutsideBuildHeight(pos.getY()) ? Blocks.AIR.defaultBlockState() : getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        getChunkAt(be.getBlockPos()).addAndRegisterBlockEntity(be);
    }

    public void removeBlockEntity(BlockPos pos) {
        getChunkAt(pos).removeBlockEntity(pos);
    }

    public void blockEntityChanged(BlockPos pos) {
        getChunkAt(pos).setUnsaved(true);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /**
     * Sets a block as the game does: the chunk change, the client update (flag 2), and neighbours
     * re-shaping themselves against the new block unless flag 16 says shapes are known.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        BlockState old = getChunkAt(pos).setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        updateSkyTop(pos, state);
        BlockState now = getBlockState(pos);
        if ((flags & Block.UPDATE_CLIENTS) != 0 && (!isClientSide || (flags & Block.UPDATE_INVISIBLE) == 0)) {
            sendBlockUpdated(pos, old, now, flags);
        }
        // Flag 1 brings no neighbour notifications here, so neighbours only re-shape. The game's
        // server level also tells each neighbour that the block changed.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos at = pos.relative(d);
                BlockState neighbour = getBlockState(at);
                BlockState reshaped = neighbour.updateShape(d.getOpposite(), now, this, at, pos);
                if (reshaped != neighbour) {
                    if (reshaped.isAir() && !isClientSide) destroyBlock(at, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
                    else setBlock(at, reshaped, neighbourFlags, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (moved ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks a block, dropping what it drops when asked. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && !isClientSide) {
            for (var stack : Block.getDrops(state, this, pos, getBlockEntity(pos))) Block.popResource(this, pos, stack);
        }
        // The spot always becomes air here. The game leaves the block's fluid behind, so water
        // stays after a waterlogged block breaks, and it fires the break particles and sound event
        // first.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    private void updateSkyTop(BlockPos pos, BlockState state) {
        long column = ChunkPos.asLong(pos.getX(), pos.getZ());
        Integer top = skyTops.get(column);
        if (blocksSky(state)) {
            if (top == null || pos.getY() > top) skyTops.put(column, pos.getY());
        } else if (top != null && top == pos.getY()) {
            skyTops.remove(column);
            BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
            for (int y = pos.getY() - 1; y >= getMinBuildHeight(); y--) {
                if (blocksSky(getBlockState(scan.set(pos.getX(), y, pos.getZ())))) {
                    skyTops.put(column, y);
                    break;
                }
            }
        }
    }

    private static boolean blocksSky(BlockState state) {
        return state.isSolidRender(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }

    /** Writes a generated or loaded block and keeps the sky column in step. */
    public void setBlockRaw(LevelChunk chunk, int x, int y, int z, BlockState state) {
        chunk.setBlockStateRaw(x, y, z, state);
        if (blocksSky(state)) {
            skyTops.merge(ChunkPos.asLong(x, z), y, Math::max);
        }
    }

    public boolean isOpenToSky(BlockPos pos) {
        Integer top = skyTops.get(ChunkPos.asLong(pos.getX(), pos.getZ()));
        return top == null || pos.getY() > top;
    }

    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    public abstract void blockEvent(BlockPos pos, Block block, int type, int data);

    public void tickBlockEntities() {
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities())) {
                if (be.isRemoved() || !(be.getBlockState().getBlock() instanceof EntityBlock block)) continue;
                tick(block, be);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock block, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, be.getBlockState(), (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }

    // --- sounds and particles --------------------------------------------------------------------

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public abstract void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound,
                                   SoundSource source, float volume, float pitch);

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, delayed);
    }

    /** Heard by this client only; a server level plays nothing. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean delayed) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    // --- entities --------------------------------------------------------------------------------

    public abstract List<? extends Player> players();

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        entity.setLevel(this);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Collection<Entity> getAllEntities() {
        return entities.values();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    // --- light, tint, difficulty -----------------------------------------------------------------

    @Override
    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    @Override
    public float getShade(Direction direction, boolean shaded) {
        // This uses overworld shading for all levels. The game's client sets up and down to 0.9
        // where ambient light is constant, and its server level returns 1.
        if (!shaded) return 1.0F;
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        // Always tints as plains here, while the game uses the biome at the position.
        return resolver.getColor(Biome.PLAINS, pos.getX(), pos.getZ());
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // One fixed difficulty applies everywhere here. The game derives it from the world
        // difficulty, the day time, the time players have spent in the chunk and the moon phase.
        return new DifficultyInstance(1.5F);
    }

    public BlockPos getSharedSpawnPos() {
        // The spawn is fixed here; the game reads it from the saved level data.
        return new BlockPos(0, 64, 0);
    }

    public abstract GameRules getGameRules();

    public boolean isDay() {
        // Always day here; the game's level counts as day only when the dimension has sky light
        // and the sky has barely darkened.
        return true;
    }
}
