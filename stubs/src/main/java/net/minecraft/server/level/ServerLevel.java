// Stand-in for Minecraft's ServerLevel: a world on the server, with its block events, client updates and saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /** A queued block event: run on the server, then on clients if the server's run says so. */
    public record BlockEventData(BlockPos pos, Block block, int type, int data) {
    }

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<BlockEventData> blockEvents = new ArrayList<>();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    /** Flat ground (grass at y 63) for the overworld; other worlds generate void. */
    private final boolean flatGround;
    private int emptyTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, boolean flatGround, Path dataFolder) {
        super(dimension, type, false);
        this.server = server;
        this.flatGround = flatGround;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public void resetEmptyTime() {
        emptyTime = 0;
    }

    public int getEmptyTime() {
        return emptyTime;
    }

    @Override
    protected void generate(LevelChunk chunk) {
        if (!flatGround) return;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int bx = chunk.getPos().getMinBlockX() + x, bz = chunk.getPos().getMinBlockZ() + z;
                setBlockRaw(chunk, bx, getMinBuildHeight(), bz, Blocks.BEDROCK.defaultBlockState());
                for (int y = getMinBuildHeight() + 1; y < 60; y++) setBlockRaw(chunk, bx, y, bz, Blocks.STONE.defaultBlockState());
                for (int y = 60; y < 63; y++) setBlockRaw(chunk, bx, y, bz, Blocks.DIRT.defaultBlockState());
                setBlockRaw(chunk, bx, 63, bz, Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
                                 net.minecraft.world.level.block.state.BlockState newState, int flags) {
        // Only the position is recorded here; the game marks the change in its chunk cache for
        // tracking players and updates mob navigation.
        changedBlocks.add(pos.immutable());
    }

    /** The positions changed since the last call, for the clients' copies. */
    public List<BlockPos> takeChangedBlocks() {
        List<BlockPos> out = new ArrayList<>(changedBlocks);
        changedBlocks.clear();
        return out;
    }

    @Override
    public void blockEvent(BlockPos pos, Block block, int type, int data) {
        // An identical event queues twice here, while the game keeps these in a set and drops a
        // repeat.
        blockEvents.add(new BlockEventData(pos.immutable(), block, type, data));
    }

    /** Runs the queued block events here and returns those the clients must run too. */
    public List<BlockEventData> runBlockEvents() {
        List<BlockEventData> forClients = new ArrayList<>();
        while (!blockEvents.isEmpty()) {
            BlockEventData event = blockEvents.remove(0);
            var state = getBlockState(event.pos());
            // Events run here even in chunks that are not ticking; the game defers those to a
            // later tick.
            if (state.is(event.block()) && state.triggerEvent(this, event.pos(), event.type(), event.data())) {
                forClients.add(event);
            }
        }
        return forClients;
    }

    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // Sounds are only traced, and the except player is ignored; the game sends them to nearby
        // players other than except.
        host.Trace.line(String.format("sound %s at %.1f %.1f %.1f (%s, volume %.2f, pitch %.2f)",
                sound, x, y, z, source.name().toLowerCase(), volume, pitch));
    }

    /** Adds a new entity unless a listener of the join event cancels it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity, false);
    }

    /** Adds an entity read back from the world's save. */
    public boolean addLoadedEntity(Entity entity) {
        return addEntity(entity, true);
    }

    private boolean addEntity(Entity entity, boolean loadedFromDisk) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) return false;
        super.addFreshEntity(entity);
        if (entity instanceof ServerPlayer player && !players.contains(player)) players.add(player);
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        players.remove(entity);
    }

    /**
     * No queued block events, weather or chunk work run in this tick; the game's world tick runs
     * block events too.
     */
    public void tick() {
        gameTime++;
        if (players.isEmpty()) emptyTime++;
        tickBlockEntities();
        for (Entity entity : new ArrayList<>(getAllEntities())) {
            if (!entity.isRemoved()) entity.tick();
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
