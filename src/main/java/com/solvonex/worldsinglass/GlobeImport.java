package com.solvonex.worldsinglass;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.solvonex.worldsinglass.net.GlobeNetwork;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Brings builds from outside into globes, and registers the mod's commands.
 *
 * {@code /globe import <file>} loads a {@code .nbt} structure from the
 * server's {@code schematics/} folder into the globe you're standing in or
 * looking at. The globe is resized to the smallest size the build fits in;
 * a build that fits no size is refused.
 *
 * {@code /globe size <blocks>} resizes a globe. A resize that would lose
 * blocks is refused unless {@code force} is given by a creative player.
 *
 * {@code /globe debug knock} and {@code /globe debug shake} fire the globe
 * events for the player standing inside one; these only exist outside
 * production.
 */
public final class GlobeImport {

    private GlobeImport() {}

    static void registerCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        // Debug commands are only registered in development.
        if (!FMLEnvironment.production) {
            // Brigadier merges this /globe node with the one registered below, so the debug and
            // showcase branches join the same command tree.
            dispatcher.register(Commands.literal("globe")
                    .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .then(Commands.literal("debug")
                            .then(Commands.literal("knock").executes(ctx -> emulate(ctx, GlobeNetwork.GlobeEvent.KNOCKED)))
                            .then(Commands.literal("shake").executes(ctx -> emulate(ctx, GlobeNetwork.GlobeEvent.SHAKEN))))
                    .then(Commands.literal("showcase")
                            .executes(ctx -> GlobeShowcase.build(ctx.getSource().getPlayerOrException()))));
        }

        dispatcher.register(Commands.literal("globe")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("import")
                        .then(Commands.argument("file", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        listSchematics(ctx.getSource().getServer()), builder))
                                .executes(GlobeImport::runImport)))
                .then(Commands.literal("size")
                        .then(Commands.argument("size", IntegerArgumentType.integer(16, GlobeSpace.MAX_SIZE))
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        GlobeSpace.SIZES.stream().map(String::valueOf), builder))
                                .executes(ctx -> runSize(ctx, false))
                                .then(Commands.literal("force")
                                        .executes(ctx -> runSize(ctx, true))))));
    }

    private static int emulate(CommandContext<CommandSourceStack> ctx, int event) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player != null && GlobeView.emulateFromOutside(player, event)) return 1;
        ctx.getSource().sendFailure(Component.literal("Stand inside a globe to test this."));
        return 0;
    }

    private static Path schematicsDir(MinecraftServer server) {
        // Absolute and normalized, so the startsWith checks on resolved files compare paths in the
        // same form.
        return server.getServerDirectory().resolve("schematics").toAbsolutePath().normalize();
    }

    private static List<String> listSchematics(MinecraftServer server) {
        Path dir = schematicsDir(server);
        if (!Files.isDirectory(dir)) return List.of();
        // Searches at most four folders deep. Suggestions are relative paths with forward slashes,
        // such as "uploaded/owner/ship.nbt", so they read the same on every OS.
        try (var files = Files.walk(dir, 4)) {
            return files.filter(p -> p.toString().endsWith(".nbt"))
                    .map(p -> dir.relativize(p).toString().replace('\\', '/'))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            // A folder that can't be read gives no suggestions instead of breaking tab completion.
            return List.of();
        }
    }

    private static int runImport(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        Integer id = targetGlobe(source);
        if (id == null) return 0;

        Path dir = schematicsDir(source.getServer());
        // The argument is greedy, so it may hold spaces, slashes and "..". After normalize, any
        // name that leaves schematics/ is refused with the same not_found message.
        Path file = dir.resolve(StringArgumentType.getString(ctx, "file")).normalize();
        if (!file.startsWith(dir)) {
            source.sendFailure(Component.translatable("worldsinglass.import.not_found",
                    file.getFileName().toString()));
            return 0;
        }

        // importInto reports its own failures as a message, so the command returns 1 even when
        // nothing was built.
        source.sendSystemMessage(importInto(source.getServer(), id, file, source.getPlayer()));
        return 1;
    }

    private static int runSize(CommandContext<CommandSourceStack> ctx, boolean force) {
        CommandSourceStack source = ctx.getSource();
        Integer id = targetGlobe(source);
        if (id == null) return 0;

        int wanted = IntegerArgumentType.getInteger(ctx, "size");
        // Relies on SIZES being in ascending order: findFirst then gives the smallest size that is
        // at least the one asked for. Only if none is, MAX_SIZE is used.
        int size = GlobeSpace.SIZES.stream().filter(s -> s >= wanted).findFirst().orElse(GlobeSpace.MAX_SIZE);
        int lost = GlobeSpace.blocksLostByResize(source.getServer(), id, size);

        // Blocks would be lost unless force is given and the player is creative. Either one alone
        // is refused.
        if (lost > 0 && (!force || !creative(source.getPlayer()))) {
            source.sendFailure(Component.translatable("worldsinglass.size.would_lose",
                    size + "×" + size + "×" + size, lost));
            return 0;
        }

        GlobeSpace.resize(source.getServer(), id, size);
        source.sendSystemMessage(Component.translatable("worldsinglass.size.done",
                size + "×" + size + "×" + size));
        return 1;
    }

    /** The globe the player is standing inside or looking at, or why there isn't one. */
    @Nullable
    private static Integer targetGlobe(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.translatable("worldsinglass.import.no_player"));
            return null;
        }
        // idAt returns a negative value when the position is in no globe.
        if (player.level().dimension() == GlobeSpace.LEVEL
                && GlobeSpace.idAt(player.server, player.blockPosition()) >= 0) {
            return GlobeSpace.idAt(player.server, player.blockPosition());
        }
        // Looks up to 6 blocks ahead and ignores fluids.
        if (!(player.pick(6, 0, false) instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK
                || !(player.level().getBlockEntity(hit.getBlockPos()) instanceof GlobeBlockEntity globe)) {
            source.sendFailure(Component.translatable("worldsinglass.import.no_globe"));
            return null;
        }
        return globe.ensureGlobe(player.server);
    }

    // -- Building from a held schematic ---------------------------------------

    // Create's schematic item and the data components that name its file.
    private static final ResourceLocation CREATE_SCHEMATIC = ResourceLocation.fromNamespaceAndPath("create", "schematic");
    /**
     * Components are looked up by registry name, so the code runs without Create. An unknown name
     * yields no type and component() returns null.
     */
    private static final ResourceLocation CREATE_FILE = ResourceLocation.fromNamespaceAndPath("create", "schematic_file");
    private static final ResourceLocation CREATE_OWNER = ResourceLocation.fromNamespaceAndPath("create", "schematic_owner");

    /** True for a Create schematic item that names a file. */
    public static boolean isCreateSchematic(ItemStack stack) {
        return CREATE_SCHEMATIC.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))
                && component(stack, CREATE_FILE) != null;
    }

    private static @Nullable String component(ItemStack stack, ResourceLocation name) {
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(name);
        Object value = type == null ? null : stack.get(type);
        // The value is read through toString(), so only components whose value is the file or
        // owner text itself give a usable name.
        return value == null ? null : value.toString();
    }

    /**
     * The "import" gesture: a schematic in hand, aimed at a loaded globe
     * block within reach (8 blocks).
     */
    public static void importHeldAt(ServerPlayer player, BlockPos pos) {
        // isLoaded is checked first, so an unloaded position is never looked up. 64 is 8 squared,
        // measured to the block's centre.
        if (!player.level().isLoaded(pos)
                || player.distanceToSqr(pos.getCenter()) > 64
                || !(player.level().getBlockEntity(pos) instanceof GlobeBlockEntity globe)) return;
        // The main hand is checked before the off hand; only the first schematic found is used.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (isCreateSchematic(stack)) {
                // Swing, even if this globe turns out to be full — the
                // gesture should never look like nothing happened.
                player.swing(hand, true);
                importHeldSchematic(player, stack, globe);
                return;
            }
        }
    }

    // Tick of each player's last held import; repeats within 10 ticks are ignored.
    private static final Map<UUID, Integer> lastHeldImport = new HashMap<>();

    /** Tick counts restart with each server, so the last imports are forgotten when one stops. */
    static void forgetHeldImports() {
        lastHeldImport.clear();
    }

    /**
     * Looks for the schematic's file first in {@code schematics/uploaded/<owner>/},
     * then at the top of {@code schematics/}. Files outside {@code schematics/}
     * are never read.
     */
    static void importHeldSchematic(ServerPlayer player, ItemStack stack, GlobeBlockEntity globe) {
        int now = player.server.getTickCount();
        // The tick is stored before the check, so ignored repeats also push the window forward.
        // With tries at ticks 0, 5 and 12, only tick 0 imports, because 12 − 5 < 10.
        Integer last = lastHeldImport.put(player.getUUID(), now);
        if (last != null && now - last < 10) return;

        Path dir = schematicsDir(player.server);
        String file = component(stack, CREATE_FILE);
        String owner = component(stack, CREATE_OWNER);
        if (file == null) return; // isCreateSchematic already said so; belt and braces
        // With no owner, resolving "" leaves the path at uploaded/, so the file is looked for
        // directly there.
        Path inbox = dir.resolve("uploaded").resolve(owner == null ? "" : owner).resolve(file).normalize();
        Path path = Files.exists(inbox) ? inbox : dir.resolve(file).normalize();
        // Whichever path was chosen, one that leaves schematics/ is dropped without a message.
        if (!path.startsWith(dir)) {
            return;
        }
        player.sendSystemMessage(importInto(player.server, globe.ensureGlobe(player.server), path, player));
    }

    private static boolean creative(@Nullable ServerPlayer player) {
        // No player (console or command block) counts as creative: free, and it replaces the
        // contents.
        return player == null || player.getAbilities().instabuild;
    }

    /**
     * Loads {@code file} into globe {@code id}, resizing the globe to fit.
     * A survival player needs an empty globe and pays for the blocks, and
     * must already have them all; the message says what is missing.
     * Creative players and no player replace the globe's contents for free.
     */
    public static Component importInto(MinecraftServer server, int id, Path file, @Nullable ServerPlayer player) {
        ServerLevel level = server.getLevel(GlobeSpace.LEVEL);
        String fileName = file.getFileName().toString();
        if (level == null) {
            return Component.translatable("worldsinglass.import.failed", fileName, "no globe dimension");
        }
        if (!Files.isRegularFile(file)) {
            return Component.translatable("worldsinglass.import.not_found", fileName);
        }

        StructureTemplate template;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            template = server.getStructureManager().readStructure(tag);
        } catch (IOException | RuntimeException e) {
            // Unreadable or malformed file: report the reason.
            return Component.translatable("worldsinglass.import.failed", fileName, String.valueOf(e.getMessage()));
        }

        GlobeSavedData data = GlobeSavedData.get(server);
        GlobeKind kind = data.kindOf(id);
        Vec3i dims = template.getSize();
        String dimsText = dims.getX() + "×" + dims.getY() + "×" + dims.getZ();
        // The smallest size the build fits, given SIZES in ascending order. None fitting means too
        // big even at 256.
        Integer size = GlobeSpace.SIZES.stream()
                .filter(s -> kind.fits(dims.getX(), dims.getY(), dims.getZ(), s))
                .findFirst().orElse(null);
        if (size == null) {
            return Component.translatable("worldsinglass.import.too_big",
                    fileName, dimsText, "256×256×256");
        }

        // Survival needs an empty globe and the blocks in hand; creative
        // clears whatever is there.
        Map<Item, Integer> cost = null;
        // Every survival check runs before anything changes, so a refused import takes no items
        // and leaves the globe as it was.
        if (!creative(player)) {
            if (!GlobeSpace.isEmpty(server, id)) {
                return Component.translatable("worldsinglass.import.not_empty");
            }
            cost = cost(template, level);
            Component missing = missing(player, cost);
            if (missing != null) {
                return Component.translatable("worldsinglass.import.missing", fileName, missing);
            }
        }

        // Cleared at the globe's old size, before the resize changes it.
        if (creative(player)) GlobeSpace.clearSpace(level, GlobeSpace.interiorMin(server, id), kind, data.sizeOf(id), true);
        // Only reached after missing() returned null, so the inventory holds the whole bill.
        if (cost != null) pay(player, cost);

        GlobeSpace.resize(server, id, size);
        // Read after the resize, so it belongs to the size the build is placed into.
        BlockPos min = GlobeSpace.interiorMin(server, id);

        // A floored space puts its feet on its floor; round ones center it.
        int inset = (size - dims.getX()) / 2;
        int y = kind.space.hasFloor() ? 0 : (size - dims.getY()) / 2;
        BlockPos origin = min.offset(inset, y, (size - dims.getZ()) / 2);

        StructurePlaceSettings settings = new StructurePlaceSettings()
                .addProcessor(new InsideOnly(min, kind, size));
        // With no rotation, the pivot has no effect.
        template.placeInWorld(level, origin, origin, settings, level.random, Block.UPDATE_CLIENTS);

        GlobeSpace.refreshSnapshot(server, id);
        if (player != null) GlobeAdvancements.award(player, "ship_shape");
        return Component.translatable("worldsinglass.import.done",
                fileName, dimsText, size + "×" + size + "×" + size);
    }

    // -- The bill -------------------------------------------------------------

    /** What building the template costs, counting only blocks a player would place. */
    private static Map<Item, Integer> cost(StructureTemplate template, ServerLevel level) {
        // The template's palette and block list are read back from its saved NBT form.
        CompoundTag saved = template.save(new CompoundTag());
        ListTag paletteTag = saved.contains("palette")
                ? saved.getList("palette", Tag.TAG_COMPOUND) : saved.getList("palettes", Tag.TAG_LIST).getList(0);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), paletteTag.getCompound(i)));
        }

        Map<Item, Integer> cost = new LinkedHashMap<>();
        ListTag blocks = saved.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            int index = blocks.getCompound(i).getInt("state");
            // A block whose state index is outside the palette is skipped, not billed.
            if (index < 0 || index >= palette.size()) continue;
            addCost(palette.get(index), level, cost);
        }
        return cost;
    }

    private static void addCost(BlockState state, ServerLevel level, Map<Item, Integer> cost) {
        Block block = state.getBlock();
        // Air, structure voids and water cost nothing.
        if (state.isAir() || block == Blocks.STRUCTURE_VOID || block == Blocks.WATER) return;
        if (block == Blocks.LAVA) {
            // Only a lava source costs a bucket; flowing lava is free.
            if (state.getFluidState().isSource()) cost.merge(Items.LAVA_BUCKET, 1, Integer::sum);
            return;
        }
        // The upper half of a door and the head of a bed come with the
        // other half; the bill counts them once.
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) return;
        if (state.hasProperty(BlockStateProperties.BED_PART)
                && state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD) return;

        Item item;
        try {
            // The pick-block item, which can differ from asItem(). It is asked at BlockPos.ZERO,
            // not at the block's place in the build; a block that throws there falls back to
            // asItem().
            item = block.getCloneItemStack(level, BlockPos.ZERO, state).getItem();
        } catch (RuntimeException e) {
            item = block.asItem();
        }
        if (item == Items.AIR) item = block.asItem();
        // A block with no item is free.
        if (item == Items.AIR) return;
        // A double slab is billed as two slabs.
        int count = state.hasProperty(BlockStateProperties.SLAB_TYPE)
                && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE ? 2 : 1;
        cost.merge(item, count, Integer::sum);
    }

    /** Null if the player can afford everything; otherwise what's short. */
    private static @Nullable Component missing(ServerPlayer player, Map<Item, Integer> cost) {
        List<String> parts = new ArrayList<>();
        int more = 0;
        for (var entry : cost.entrySet()) {
            // countItem counts across the whole inventory.
            int shortfall = entry.getValue() - player.getInventory().countItem(entry.getKey());
            if (shortfall <= 0) continue;
            // At most six shortages are named. With eight, six are listed, then "and 2 more".
            if (parts.size() < 6) parts.add(shortfall + "× " + entry.getKey().getDescription().getString());
            else more++;
        }
        if (parts.isEmpty()) return null;
        return Component.literal(String.join(", ", parts) + (more > 0 ? " and " + more + " more" : ""));
    }

    private static void pay(ServerPlayer player, Map<Item, Integer> cost) {
        // Takes the billed count of each item, including from the crafting grid.
        cost.forEach((item, count) -> player.getInventory().clearOrCountMatchingItems(
                stack -> stack.is(item), count, player.inventoryMenu.getCraftSlots()));
        Integer buckets = cost.get(Items.LAVA_BUCKET);
        if (buckets != null) {
            // Lava buckets are given back empty.
            player.getInventory().placeItemBackInInventory(new ItemStack(Items.BUCKET, buckets));
        }
    }

    /** Drops any block that would land outside the globe's shape. */
    private static final class InsideOnly extends StructureProcessor {
        private final BlockPos min;
        private final GlobeKind kind;
        private final int size;

        InsideOnly(BlockPos min, GlobeKind kind, int size) {
            this.min = min;
            this.kind = kind;
            this.size = size;
        }

        @Override
        public @Nullable StructureTemplate.StructureBlockInfo processBlock(
                LevelReader level, BlockPos offset, BlockPos pos,
                StructureTemplate.StructureBlockInfo original,
                StructureTemplate.StructureBlockInfo placed,
                StructurePlaceSettings settings) {
            // placed.pos() is in world coordinates; subtracting min gives the pocket-corner
            // coordinates that inside() expects.
            BlockPos p = placed.pos().subtract(min);
            // Returning null drops that block from placement.
            return kind.inside(p.getX(), p.getY(), p.getZ(), size) ? placed : null;
        }

        @Override
        protected StructureProcessorType<?> getType() {
            // This processor has no type of its own, so it reports NOP.
            return StructureProcessorType.NOP;
        }
    }
}
