/*
 * Builds a furnished gallery room in front of the player and stocks it with globes, returning 1
 * when built and 0 when refused inside the globe dimension. Every placement goes through Room,
 * which turns room coordinates into world positions using the player's facing. build lays out the
 * shell, walls, decoration, shelves and plinths, then places globes. placeGlobe creates each
 * placed globe's interior through its block entity and, for an enlarged globe, resizes it and
 * grounds it with fillBelow. globeItem makes a fresh globe and packs its saved data into an item
 * for the shelves.
 */
package com.solvonex.worldsinglass;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

/** Builds a small gallery room in front of the player, filled with globes of every kind. */
final class GlobeShowcase {
    private GlobeShowcase() {}

    private static final int HALF_WIDTH = 5;
    private static final int DEPTH = 9;
    private static final int HEIGHT = 5;

    /**
     * u runs along right, v along look and y upward from origin; for example at(2, 3, 1) is two
     * blocks right, three ahead and one above origin.
     */
    private record Room(ServerLevel level, BlockPos origin, Direction look, Direction right) {
        BlockPos at(int u, int v, int y) {
            return origin.relative(right, u).relative(look, v).above(y);
        }

        void set(int u, int v, int y, BlockState state) {
            level.setBlock(at(u, v, y), state, Block.UPDATE_ALL);
        }
    }

    static int build(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        MinecraftServer server = player.server;
        if (level.dimension() == GlobeSpace.LEVEL) {
            player.sendSystemMessage(Component.literal("Build the showcase outside a globe."));
            return 0;
        }

        Direction look = player.getDirection();
        Direction right = look.getClockWise();
        // Place the room two blocks in front of the player, floor level with their feet.
        Room room = new Room(level, player.blockPosition().relative(look, 2).below(), look, right);
        int width = HALF_WIDTH;
        int depth = DEPTH;
        int height = HEIGHT;

        // ---- Shell: clear the air inside, fill gaps in the ground below with stone ----
        for (int u = -width - 2; u <= width + 2; u++) {
            // The cleared box reaches u -7..7, v -1..11 and y 1..8, one block past the side walls
            // (±6) and back wall (v 10) and two above the roof (y 6), so no terrain pokes into or
            // onto the room.
            for (int v = -1; v <= depth + 2; v++) {
                for (int y = 1; y <= height + 3; y++) {
                    room.set(u, v, y, Blocks.AIR.defaultBlockState());
                }
                // Only blocks that report canBeReplaced in the three layers under the floor become
                // stone, so existing solid ground is left as it is.
                for (int y = -3; y < 0; y++) {
                    if (level.getBlockState(room.at(u, v, y)).canBeReplaced()) {
                        room.set(u, v, y, Blocks.STONE.defaultBlockState());
                    }
                }
            }
        }

        BlockState wall = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState trim = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        BlockState roof = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        // With the defaults, back is 10 and side is 6, so the walls sit just outside the 11-wide,
        // 9-deep interior.
        int back = depth + 1;
        int side = width + 1;
        for (int u = -side; u <= side; u++) {
            for (int v = 0; v <= back; v++) {
                boolean edge = Math.abs(u) == side || v == 0 || v == back;
                // Trim pillars stand on the side walls where v is 0, 4, 8 or 10, and on the front
                // wall at u ±2, flanking the doorway cut later at u -1..1.
                boolean corner = (Math.abs(u) == side && (v == 0 || v == back || v % 4 == 0))
                        || (v == 0 && Math.abs(u) == 2);
                room.set(u, v, 0, edge ? wall : roof);
                // Every third roof row is a log laid along the right axis, so the beams run across
                // the room.
                room.set(u, v, height + 1, v % 3 == 0 ? trim.setValue(RotatedPillarBlock.AXIS, right.getAxis()) : roof);
                // Interior cells get only floor and roof; wall columns rise only on edge cells.
                if (!edge) {
                    continue;
                }
                for (int y = 1; y <= height; y++) {
                    // Back-wall cells between the corners get bookshelves for y 1..4 and planks on
                    // the top row; the back corners are already trim because v == back.
                    BlockState block = corner ? trim
                            : (v == back && y <= height - 1 && Math.abs(u) < side)
                            ? Blocks.BOOKSHELF.defaultBlockState() : wall;
                    room.set(u, v, y, block);
                }
            }
        }

        // Doorway on the front, glass windows in both side walls.
        for (int u = -1; u <= 1; u++) {
            // The 3-wide, 3-tall doorway is cut after the walls so it overwrites them.
            for (int y = 1; y <= 3; y++) {
                room.set(u, 0, y, Blocks.AIR.defaultBlockState());
            }
        }
        // Pane connections are set toward look and its opposite, the direction the side walls run,
        // so the windows at v 2 and 6 join along the wall.
        BlockState pane = Blocks.GLASS_PANE.defaultBlockState()
                .setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(look), true)
                .setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(look.getOpposite()), true);
        for (int edge : new int[] {-side, side}) {
            for (int v : new int[] {2, 6}) {
                for (int y = 2; y <= 3; y++) {
                    room.set(edge, v, y, pane);
                }
            }
        }

        // A blackstone plinth in the middle, ringed by carpet.
        for (int u = -2; u <= 2; u++) {
            // This covers u -2..2 and v 3..7. The 3×3 around (0, 5) becomes blackstone in the
            // floor itself. The surrounding ring gets carpet at y 1, brown on the outer border and
            // red inside it.
            for (int v = 3; v <= back - 3; v++) {
                if (Math.abs(u) <= 1 && Math.abs(v - 5) <= 1) {
                    room.set(u, v, 0, Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                } else {
                    room.set(u, v, 1, (Math.abs(u) == 2 || v == 3 || v == back - 3
                            ? Blocks.BROWN_CARPET : Blocks.RED_CARPET).defaultBlockState());
                }
            }
        }
        // Four lanterns hang at u ±3 and v 3 and 7, each from a chain at y 5 just under the roof
        // at y 6.
        for (int u : new int[] {-3, 3}) {
            for (int v : new int[] {3, back - 3}) {
                room.set(u, v, 5, Blocks.CHAIN.defaultBlockState());
                room.set(u, v, 4, Blocks.LANTERN.defaultBlockState()
                        .setValue(LanternBlock.HANGING, true));
            }
        }

        // ---- Back wall: one of every bottled world ----
        GlobeKind[] onShelves = {GlobeKind.SNOW_GLOBE, GlobeKind.TERRARIUM, GlobeKind.STORM_GLOBE,
                GlobeKind.SHIP_BOTTLE, GlobeKind.DESERT_GLOBE, GlobeKind.AQUARIUM, GlobeKind.STAR_GLOBE,
                GlobeKind.NETHER_JAR, GlobeKind.SNOW_GLOBE, GlobeKind.TERRARIUM};
        // Shelves stand at y 2 in row v 9, on top-half slab ledges at y 1 that span u -5..5.
        int shelfRow = 2;
        for (int u = -side + 1; u <= side - 1; u++) {
            room.set(u, back - 1, shelfRow - 1, Blocks.SPRUCE_SLAB.defaultBlockState()
                    .setValue(SlabBlock.TYPE, SlabType.TOP));           // shelf ledge
        }
        // width / 2 is 2 by integer division, so five shelves fill u -2..2. Shelf i takes entries
        // i*2 and i*2+1, which uses all ten array entries; i = 3, for example, takes STAR_GLOBE
        // and NETHER_JAR.
        for (int i = 0; i < 5; i++) {
            int u = i - width / 2;                                       // -2..2
            // Shelves face look's opposite, back toward the doorway.
            room.set(u, back - 1, shelfRow, WorldsInGlassMod.SHELF.get().defaultBlockState()
                    .setValue(GlobeShelfBlock.FACING, look.getOpposite()));
            // If no shelf block entity is there, that shelf stays empty.
            if (level.getBlockEntity(room.at(u, back - 1, shelfRow))
                    instanceof GlobeShelfBlockEntity shelf) {
                for (int slot = 0; slot < 2; slot++) {
                    // Each globeItem call creates a brand-new globe, so stocking the shelves
                    // creates ten globes.
                    shelf.set(slot, globeItem(server, onShelves[i * 2 + slot]));
                }
            }
        }
        // Candles at both ends.
        for (int u : new int[] {-width + 1, width - 1}) {
            // Candles go on the ledge at u ±4, beside the shelves rather than on them.
            room.set(u, back - 1, shelfRow, Blocks.CANDLE.defaultBlockState()
                    .setValue(CandleBlock.CANDLES, 3).setValue(CandleBlock.LIT, true));
        }

        // ---- Side walls: three globes on deepslate plinths each ----
        GlobeKind[] left = {GlobeKind.TERRARIUM, GlobeKind.STAR_GLOBE, GlobeKind.AQUARIUM};
        GlobeKind[] rightSide = {GlobeKind.STORM_GLOBE, GlobeKind.DESERT_GLOBE, GlobeKind.NETHER_JAR};
        // Side globes stand in rows 3, 5 and 7 at u ±5, each on a deepslate block at y 1 with the
        // globe at y 2.
        int[] rows = {3, 5, 7};
        for (int i = 0; i < 3; i++) {
            room.set(-width, rows[i], 1, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            // right.getOpposite().getClockWise() equals look, so left-wall globes face along look.
            // On the right wall, right.getClockWise() equals look's opposite.
            placeGlobe(server, level, room.at(-width, rows[i], 2), left[i], right.getOpposite().getClockWise(), 0);
            room.set(width, rows[i], 1, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
            placeGlobe(server, level, room.at(width, rows[i], 2), rightSide[i], right.getClockWise(), 0);
        }
        // One enlarged showpiece on the central plinth.
        room.set(0, 5, 1, Blocks.AIR.defaultBlockState());
        // Size 48 takes the resize-and-fill path in placeGlobe only when it exceeds
        // GlobeSpace.DEFAULT_SIZE. The side globes pass 0.
        placeGlobe(server, level, room.at(0, 5, 1), GlobeKind.SNOW_GLOBE, look.getClockWise(), 48);
        // Renaming after placeGlobe replaces the scene name it just set.
        if (level.getBlockEntity(room.at(0, 5, 1)) instanceof GlobeBlockEntity giant) {
            giant.setName(Component.literal("The Long Winter"));
        }

        player.sendSystemMessage(Component.literal(
                "Built a globe gallery in front of you (" + look.getName() + "). Look in through the doorway."));
        return 1;
    }

    /**
     * Places a globe block facing {@code facing}, creates its interior, enlarges it when
     * {@code size} is above 16 and names it after its scene.
     */
    private static void placeGlobe(MinecraftServer server, ServerLevel level, BlockPos at,
                                   GlobeKind kind, Direction facing, int size) {
        // The block comes from the kind's registered globe block, rotated to the requested facing.
        level.setBlock(at, WorldsInGlassMod.globe(kind).get().defaultBlockState()
                .setValue(GlobeBlock.FACING, facing), Block.UPDATE_ALL);
        // Without a GlobeBlockEntity the block stays in place but gets no interior or name.
        if (!(level.getBlockEntity(at) instanceof GlobeBlockEntity globe)) {
            return;
        }
        // The returned id is the key for GlobeSpace and GlobeSavedData in the steps below.
        int id = globe.ensureGlobe(server, true);
        // Resizing comes before fillBelow because fillBelow reads the new size back from
        // GlobeSavedData.
        if (size > GlobeSpace.DEFAULT_SIZE) {
            GlobeSpace.resize(server, id, size);
            fillBelow(server, id);
        }
        // Display size and extras are refreshed after any resize so they see the final size.
        globe.updateDisplaySize();
        globe.refreshExtras();
        globe.setName(Component.literal(sceneName(kind)));
        // Passing the same state as old and new pushes the block entity's changes to clients.
        level.sendBlockUpdated(at, globe.getBlockState(), globe.getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Fills the shape's cells below the lowest visited inside block: dirt for the top three
     * layers, stone further down. Only cells the shape contains are touched.
     */
    private static void fillBelow(MinecraftServer server, int id) {
        // If the globe level is not loaded, nothing is filled and the snapshot is not refreshed.
        ServerLevel interior = server.getLevel(GlobeSpace.LEVEL);
        if (interior == null) {
            return;
        }
        GlobeSavedData data = GlobeSavedData.get(server);
        GlobeKind kind = data.kindOf(id);
        int size = data.sizeOf(id);
        BlockPos min = GlobeSpace.interiorMin(server, id);
        // A one-element array lets the lambda lower the value. floor ends at the smallest y that
        // forEachBlock reports inside the shape, or stays at size if none is reported.
        int[] floor = {size};
        GlobeSpace.forEachBlock(interior, min, size, (x, y, z, state, pos) -> {
            if (kind.inside(x, y, z, size)) {
                floor[0] = Math.min(floor[0], y);
            }
        });
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                for (int y = 0; y < floor[0]; y++) {
                    if (kind.inside(x, y, z, size)) {
                        // With floor 10, for example, y 7..9 becomes dirt and y 0..6 stone.
                        Block block = y < floor[0] - 3 ? Blocks.STONE : Blocks.DIRT;
                        // Only clients are updated, so no neighbour updates fire during the fill.
                        interior.setBlock(min.offset(x, y, z), block.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        // The stored snapshot is refreshed after the fill so it includes the new ground.
        GlobeSpace.refreshSnapshot(server, id);
    }

    private static String sceneName(GlobeKind kind) {
        // The switch expression covers every constant with no default, so a new GlobeKind fails to
        // compile until it gets a name here.
        return switch (kind) {
            case SNOW_GLOBE -> "Winter Cabin";
            case TERRARIUM -> "Mossy Garden";
            case STORM_GLOBE -> "The Lighthouse";
            case SHIP_BOTTLE -> "The Wanderer";
            case DESERT_GLOBE -> "Oasis";
            case AQUARIUM -> "Coral Reef";
            case STAR_GLOBE -> "Starlit Camp";
            case NETHER_JAR -> "Ember Cavern";
        };
    }

    /** A new globe item carrying its globe id, snapshot, phase, season and scene name. */
    private static ItemStack globeItem(MinecraftServer server, GlobeKind kind) {
        // Each call makes a new globe id in GlobeSpace rather than reusing one.
        int id = GlobeSpace.create(server, kind, true);
        GlobeSavedData data = GlobeSavedData.get(server);
        ItemStack stack = new ItemStack(WorldsInGlassMod.GLOBE_ITEMS.get(kind).get());
        GlobeSavedData.Entry entry = data.get(id);
        CompoundTag tag = new CompoundTag();
        tag.putInt("GlobeId", id);
        // With no saved entry, the item carries only id, phase and season, without a snapshot.
        if (entry != null) {
            tag.put("Snapshot", entry.snapshot().toTag());
            tag.putLong("SnapshotVersion", entry.version());
        }
        tag.putInt("Phase", data.phaseOf(id));
        tag.putInt("Season", data.seasonOf(id));
        // The tag goes into the mod's GLOBE_DATA component, and the custom name repeats the scene
        // name from sceneName.
        stack.set(WorldsInGlassMod.GLOBE_DATA.get(), CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(sceneName(kind)));
        return stack;
    }
}
