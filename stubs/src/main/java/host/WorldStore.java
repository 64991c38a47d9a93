// Part of the host that stands in for the game's world storage: each level's blocks, block entities and entities, the saved data, and the player.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.core.registries.Registries;

final class WorldStore {
    private WorldStore() {}

    /**
     * Each dimension is written as one gzip-compressed NBT file under a levels folder, unlike the
     * game, which keeps a dimension's chunks in region files.
     */
    private static Path levelFile(Host host, ServerLevel level) {
        ResourceLocation id = level.dimension().location();
        return host.worldDir().resolve("levels").resolve(id.getNamespace() + "_" + id.getPath() + ".dat");
    }

    /** Saves every level through the blocks' and block entities' own save methods, the saved data and the player. */
    static void save(Host host) {
        try {
            for (ServerLevel level : host.server.getAllLevels()) {
                Files.createDirectories(levelFile(host, level).getParent());
                NbtIo.writeCompressed(saveLevel(level), levelFile(host, level));
                level.getDataStorage().save();
            }
            CompoundTag world = new CompoundTag();
            world.putInt("TickCount", host.server.getTickCount());
            CompoundTag rules = new CompoundTag();
            GameRules.keys().forEach((name, key) -> rules.putString(name, host.server.getGameRules().getRule(key).serialize()));
            world.put("GameRules", rules);
            CompoundTag player = host.player.saveWithoutId(new CompoundTag());
            player.putString("Dimension", host.player.level().dimension().location().toString());
            player.putString("GameMode", host.player.gameMode().getName());
            world.put("Player", player);
            NbtIo.writeCompressed(world, host.worldDir().resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static CompoundTag saveLevel(ServerLevel level) {
        ListTag chunks = new ListTag();
        for (LevelChunk chunk : level.loadedChunks()) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("X", chunk.getPos().x);
            tag.putInt("Z", chunk.getPos().z);
            List<BlockState> palette = new ArrayList<>();
            Map<BlockState, Integer> ids = new HashMap<>();
            ListTag blocks = new ListTag();
            // Blocks are kept as one palette index array per layer that holds more than air, with
            // index i at x = i & 15, z = i >> 4, unlike the game's packed palettes per 16-block
            // section.
            forEachLayer(chunk, y -> {
                int[] row = new int[256];
                boolean any = false;
                for (int i = 0; i < 256; i++) {
                    BlockState state = chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + (i & 15), y,
                            chunk.getPos().getMinBlockZ() + (i >> 4)));
                    row[i] = ids.computeIfAbsent(state, s -> {
                        palette.add(s);
                        return palette.size() - 1;
                    });
                    any |= !state.isAir();
                }
                if (!any) return;
                CompoundTag layer = new CompoundTag();
                layer.putInt("Y", y);
                layer.putIntArray("Blocks", row);
                blocks.add(layer);
            });
            ListTag paletteTag = new ListTag();
            palette.forEach(state -> paletteTag.add(NbtUtils.writeBlockState(state)));
            tag.put("Palette", paletteTag);
            tag.put("Layers", blocks);
            ListTag blockEntities = new ListTag();
            for (BlockEntity be : chunk.getBlockEntities()) blockEntities.add(be.saveWithFullMetadata(level.registryAccess()));
            tag.put("BlockEntities", blockEntities);
            chunks.add(tag);
        }
        ListTag entities = new ListTag();
        for (Entity entity : level.getAllEntities()) {
            // Players are left out of the level's entities here; the single player is saved under
            // the Player tag of level.dat instead.
            if (entity instanceof ServerPlayer) continue;
            CompoundTag tag = new CompoundTag();
            entity.save(tag);
            entities.add(tag);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Chunks", chunks);
        tag.put("Entities", entities);
        tag.putLong("Time", level.getGameTime());
        return tag;
    }

    /** Visits the height of every block layer of the chunk that lies in a section holding more than air. */
    static void forEachLayer(LevelChunk chunk, java.util.function.IntConsumer layer) {
        Level level = chunk.getLevel();
        for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
            if (chunk.getSections()[level.getSectionIndexFromSectionY(y >> 4)].hasOnlyAir()) {
                y |= 15;
                continue;
            }
            layer.accept(y);
        }
    }

    /** Reads a saved world back, if there is one; entities come back through the join event as loaded from disk. */
    static void load(Host host) {
        Path worldFile = host.worldDir().resolve("level.dat");
        if (!Files.exists(worldFile)) return;
        try {
            for (ServerLevel level : host.server.getAllLevels()) {
                if (Files.exists(levelFile(host, level))) {
                    loadLevel(level, NbtIo.readCompressed(levelFile(host, level), NbtAccounter.unlimitedHeap()));
                }
            }
            CompoundTag world = NbtIo.readCompressed(worldFile, NbtAccounter.unlimitedHeap());
            host.server.setTickCount(world.getInt("TickCount"));
            CompoundTag rules = world.getCompound("GameRules");
            GameRules.keys().forEach((name, key) -> {
                if (rules.contains(name)) host.server.getGameRules().getRule(key).setFromString(rules.getString(name));
            });
            CompoundTag saved = world.getCompound("Player");
            ServerLevel level = host.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(saved.getString("Dimension"))));
            ServerPlayer player = new ServerPlayer(host.server, level != null ? level : host.server.overworld(), Host.PROFILE);
            player.load(saved);
            player.setGameMode(GameType.byName(saved.getString("GameMode")));
            host.player = player;
            host.server.getPlayerList().placeNewPlayer(player);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void loadLevel(ServerLevel level, CompoundTag tag) {
        level.setGameTime(tag.getLong("Time"));
        ListTag chunks = tag.getList("Chunks", Tag.TAG_COMPOUND);
        for (int c = 0; c < chunks.size(); c++) {
            CompoundTag chunkTag = chunks.getCompound(c);
            LevelChunk chunk = level.getChunk(chunkTag.getInt("X"), chunkTag.getInt("Z"));
            ListTag paletteTag = chunkTag.getList("Palette", Tag.TAG_COMPOUND);
            List<BlockState> palette = new ArrayList<>();
            for (int i = 0; i < paletteTag.size(); i++) palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), paletteTag.getCompound(i)));
            ListTag layers = chunkTag.getList("Layers", Tag.TAG_COMPOUND);
            for (int l = 0; l < layers.size(); l++) {
                int y = layers.getCompound(l).getInt("Y");
                int[] row = layers.getCompound(l).getIntArray("Blocks");
                for (int i = 0; i < 256; i++) {
                    level.setBlockRaw(chunk, chunk.getPos().getMinBlockX() + (i & 15), y, chunk.getPos().getMinBlockZ() + (i >> 4), palette.get(row[i]));
                }
            }
            ListTag blockEntities = chunkTag.getList("BlockEntities", Tag.TAG_COMPOUND);
            for (int i = 0; i < blockEntities.size(); i++) {
                CompoundTag be = blockEntities.getCompound(i);
                BlockPos pos = new BlockPos(be.getInt("x"), be.getInt("y"), be.getInt("z"));
                BlockEntity loaded = BlockEntity.loadStatic(pos, level.getBlockState(pos), be, level.registryAccess());
                if (loaded != null) chunk.addAndRegisterBlockEntity(loaded);
            }
        }
        ListTag entities = tag.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entityTag = entities.getCompound(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(entityTag.getString("id"))).orElse(null);
            Entity entity = type == null ? null : type.create(level);
            if (entity == null) continue;
            entity.load(entityTag);
            level.addLoadedEntity(entity);
        }
    }
}
