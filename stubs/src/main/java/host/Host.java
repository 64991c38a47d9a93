// The host that stands in for the game and NeoForge's loader: boots the mods, runs a world with one player, and mirrors it on a client.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

/** The start: `java host.Host <game folder>` boots, then runs console lines from standard input. */
public class Host {
    static {
        // NeoForge's bus logs through log4j's API; its plain built-in logger keeps it from complaining.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev");

    public final Path gameDir;
    public final ModLoader loader = new ModLoader();
    public Minecraft mc;
    public MinecraftServer server;
    public ServerPlayer player;

    public Host(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"));
        host.boot();
        if (!host.mc.isRunning()) return;
        host.startServer();
        Console console = new Console(host);
        Trace.line("ready: type a console line, or stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!console.run(line)) break;
        }
        host.stopServer();
    }

    // --- boot, like the loader ----------------------------------------------------------------

    /** Vanilla content, the mods and their registrations, configs and language; then the title screen. */
    public void boot() {
        for (String vanilla : new String[] {"net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.core.component.DataComponents", "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.core.particles.ParticleTypes"}) {
            try {
                Class.forName(vanilla);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        CreateStandIn.register();
        mc = new Minecraft(gameDir);
        loader.load();
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) loader.postModBus(new RegisterEvent(registry));
        loader.postModBus(new RegisterPayloadHandlersEvent());
        loader.postModBus(new EntityRenderersEvent.RegisterRenderers());
        loader.postModBus(new RegisterClientExtensionsEvent());
        loader.postModBus(new RegisterDimensionSpecialEffectsEvent());
        loader.postModBus(new RegisterGuiLayersEvent());
        loader.loadConfigs(gameDir);
        loadLanguage();
        NetworkRegistry.clientPlayer = () -> mc.player;
        NetworkRegistry.serverPlayer = () -> player;
        mc.setScreen(new TitleScreen());
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(mc.screen, null, 0, 0, 0.0F));
    }

    /** English names for vanilla ids (the stand-in ships no vanilla language file), then each mod's en_us.json. */
    private void loadLanguage() {
        Map<String, String> names = new HashMap<>();
        name(names, "block", BuiltInRegistries.BLOCK);
        name(names, "item", BuiltInRegistries.ITEM);
        name(names, "entity", BuiltInRegistries.ENTITY_TYPE);
        names.put("permissions.requires.player", "A player is required to run this command here");
        Language.inject(names);
        for (ModLoader.LoadedMod mod : loader.mods()) {
            try (InputStream in = Host.class.getClassLoader().getResourceAsStream("assets/" + mod.modId() + "/lang/en_us.json")) {
                if (in != null) Language.inject(Language.loadJson(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static void name(Map<String, String> names, String kind, Registry<?> registry) {
        for (ResourceLocation id : registry.keySet()) {
            if (!id.getNamespace().equals("minecraft")) continue;
            StringBuilder name = new StringBuilder();
            // Names come from the id alone, oak_planks giving Oak Planks, so they can differ from
            // the game's English names, as tnt gives Tnt where the game says TNT.
            for (String word : id.getPath().split("_")) {
                name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            names.put(kind + ".minecraft." + id.getPath(), name.toString());
        }
    }

    // --- the world ----------------------------------------------------------------------------

    public Path worldDir() {
        return gameDir.resolve("world");
    }

    /** A server on the world folder: the overworld and each dimension the mods ship, their data, commands and the player. */
    public void startServer() {
        server = new MinecraftServer(gameDir, new StructureTemplateManager());
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, DimensionType.OVERWORLD, true, worldDir().resolve("data")));
        Map<ResourceLocation, DimensionType> types = new HashMap<>();
        loader.dataFiles("dimension_type", ".json", (id, file) -> types.put(id, DimensionType.fromJson(json(file))));
        loader.dataFiles("dimension", ".json", (id, file) -> {
            DimensionType type = types.get(ResourceLocation.parse(json(file).get("type").getAsString()));
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            server.addLevel(new ServerLevel(server, key, type, false, worldDir().resolve("dimensions").resolve(id.getNamespace())
                    .resolve(id.getPath()).resolve("data")));
        });
        loader.dataFiles("advancement", ".json", (id, file) -> {
            JsonObject json = json(file);
            List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
            Component title = json.has("display")
                    ? Component.Serializer.fromJson(json.getAsJsonObject("display").get("title").toString(), null)
                    : Component.literal(id.toString());
            server.getAdvancements().add(new AdvancementHolder(id, new Advancement(title, criteria)));
        });
        loader.dataFiles("recipe", ".json", (id, file) -> server.getRecipeManager().load(id, json(file)));
        loader.dataFiles("loot_table", ".json", (id, file) -> server.addLootTable(id, LootTable.fromJson(json(file))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), Commands.CommandSelection.INTEGRATED));
        player = null;
        WorldStore.load(this);
        if (player == null) {
            player = new ServerPlayer(server, server.overworld(), PROFILE);
            // A player new to this world always starts in creative, not in the game mode the
            // world's settings would give.
            player.setGameMode(GameType.CREATIVE);
            server.getPlayerList().placeNewPlayer(player);
        }
        server.getPlayerList().setRespawnListener(fresh -> player = fresh);
        // Joining the world closes the title screen.
        mc.screen = null;
        flush();
    }

    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        NetworkRegistry.clearPending();
        mc.level = null;
        mc.player = null;
    }

    /** A fresh server on the saved folder, as quitting and reopening the world does. */
    public void restart() {
        stopServer();
        startServer();
    }

    private static JsonObject json(Path file) {
        try {
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // --- ticking and the connection -----------------------------------------------------------

    /** Game ticks: the server's tick, the connection, then the client's tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            flush();
            // Only the Post client tick event is posted; the game also posts ClientTickEvent.Pre
            // before each client tick.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /**
     * Runs the connection until it is quiet: payloads to the server, block events, changed blocks
     * and their block entities' update packets, payloads to the client; then the client copies
     * the player's state.
     */
    public void flush() {
        boolean busy = true;
        while (busy) {
            busy = NetworkRegistry.deliverPending();
            mirrorWorld();
            for (ServerLevel level : server.getAllLevels()) {
                boolean mirrored = mc.level != null && mc.level.dimension() == level.dimension();
                for (BlockPos pos : level.takeChangedBlocks()) {
                    // Blocks of chunks the client does not hold reach it with the whole chunk later.
                    if (mirrored && sentChunks.contains(net.minecraft.world.level.ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4))) {
                        syncBlock(level, pos);
                    }
                }
                for (ServerLevel.BlockEventData event : level.runBlockEvents()) {
                    // Every block event in the mirrored dimension reaches the client, where the
                    // game sends it only to players near the block.
                    if (mirrored) mc.level.blockEvent(event.pos(), event.block(), event.type(), event.data());
                    busy = true;
                }
            }
        }
        mirrorPlayer();
    }

    private void syncBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        mc.level.setBlock(pos, state, net.minecraft.world.level.block.Block.UPDATE_KNOWN_SHAPE);
        BlockEntity source = level.getBlockEntity(pos);
        BlockEntity copy = mc.level.getBlockEntity(pos);
        if (source != null && copy != null
                && source.getUpdatePacket() instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
            // The call gets no connection, where the game passes the client's connection to the
            // server.
            copy.onDataPacket(null, packet, mc.level.registryAccess());
        }
    }

    /** Chunk columns around the player that the client holds, as the game sends them within view distance. */
    private static final int VIEW = 2;
    /**
     * Chunks leave this set only when the client level is replaced, so unlike the game none are
     * unloaded as the player walks away; the view of two chunks each side, a five by five square,
     * is also far below the game's view distance.
     */
    private final java.util.Set<Long> sentChunks = new java.util.HashSet<>();

    /** Keeps a client level for the player's dimension, holding the chunks around the player. */
    private void mirrorWorld() {
        ServerLevel level = player.serverLevel();
        if (mc.level == null || mc.level.dimension() != level.dimension()) {
            mc.level = new ClientLevel(level.dimension(), level.dimensionType());
            mc.player = new LocalPlayer(mc.level, PROFILE);
            mc.level.addPlayer(mc.player);
            sentChunks.clear();
        }
        int cx = player.blockPosition().getX() >> 4, cz = player.blockPosition().getZ() >> 4;
        for (int x = cx - VIEW; x <= cx + VIEW; x++) {
            for (int z = cz - VIEW; z <= cz + VIEW; z++) {
                if (sentChunks.add(net.minecraft.world.level.ChunkPos.asLong(x, z))) sendChunk(level, level.getChunk(x, z));
            }
        }
    }

    /** Copies a chunk to the client: its blocks, and its block entities fed by their update tags. */
    private void sendChunk(ServerLevel level, LevelChunk chunk) {
        ClientLevel copy = mc.level;
        LevelChunk into = copy.getChunk(chunk.getPos().x, chunk.getPos().z);
        WorldStore.forEachLayer(chunk, y -> {
            for (int i = 0; i < 256; i++) {
                BlockPos pos = new BlockPos(chunk.getPos().getMinBlockX() + (i & 15), y, chunk.getPos().getMinBlockZ() + (i >> 4));
                copy.setBlockRaw(into, pos.getX(), y, pos.getZ(), chunk.getBlockState(pos));
            }
        });
        for (BlockEntity be : chunk.getBlockEntities()) {
            BlockEntity clientBe = ((net.minecraft.world.level.block.EntityBlock) be.getBlockState().getBlock())
                    .newBlockEntity(be.getBlockPos(), be.getBlockState());
            if (clientBe == null) continue;
            into.addAndRegisterBlockEntity(clientBe);
            clientBe.handleUpdateTag(be.getUpdateTag(level.registryAccess()), copy.registryAccess());
        }
    }

    /** The client player follows the server player: place, look, sneaking, game mode and a copy of the inventory. */
    private void mirrorPlayer() {
        LocalPlayer local = mc.player;
        // The client player is overwritten from the server one on each flush, the reverse of the
        // game, where the client moves its own player and reports it to the server.
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        local.setShiftKeyDown(player.isShiftKeyDown());
        player.gameMode().updatePlayerAbilities(local.getAbilities());
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            local.getInventory().setItem(i, player.getInventory().getItem(i).copy());
        }
        local.getInventory().selected = player.getInventory().selected;
        mc.level.setGameTime(player.level().getGameTime());
        // The reach is fixed at five blocks and only blocks are picked, while the game reads reach
        // from the player's attributes and also picks entities.
        mc.hitResult = local.pick(5.0, 0.0F, false);
    }
}
