/*
 * Tests the /globe import, size, debug and showcase commands, and building from a held Create
 * schematic item. Each test drives the game through Game.run console lines and filters the printed
 * output with Game.lines. The structure and house helpers write vanilla structure NBT into the
 * game's schematics folder, where the import commands look. Tests that need the player inside a
 * globe start from InsideGlobesTest.inside(); the others start from Game.fresh().
 */
package com.solvonex.worldsinglass;

import static com.solvonex.worldsinglass.Game.lines;
import static com.solvonex.worldsinglass.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Jobs (import), (size), (debug), (showcase) and (schematic). */
class CommandsTest {
    /** Writes a vanilla structure file under the game's schematics/ folder: each block is {x, y, z, palette index}. */
    static Path structure(String name, int sx, int sy, int sz, List<BlockState> palette, int[]... blocks) {
        // The tag follows the vanilla structure layout: a size list, a palette of block states,
        // and blocks that each hold a pos list and a palette index under "state".
        CompoundTag tag = new CompoundTag();
        ListTag size = new ListTag();
        for (int v : new int[] {sx, sy, sz}) size.add(IntTag.valueOf(v));
        tag.put("size", size);
        ListTag paletteTag = new ListTag();
        palette.forEach(state -> paletteTag.add(NbtUtils.writeBlockState(state)));
        tag.put("palette", paletteTag);
        ListTag blockList = new ListTag();
        for (int[] b : blocks) {
            CompoundTag entry = new CompoundTag();
            ListTag pos = new ListTag();
            for (int i = 0; i < 3; i++) pos.add(IntTag.valueOf(b[i]));
            entry.put("pos", pos);
            entry.putInt("state", b[3]);
            blockList.add(entry);
        }
        tag.put("blocks", blockList);
        // The name may contain subfolders such as uploaded/Dev/ship.nbt. Normalizing folds any dot
        // segments before the file is written.
        Path file = Game.host().gameDir.resolve("schematics").resolve(name).normalize();
        try {
            // Parent folders are created so that nested upload paths can be written.
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so test methods can call the helper without
            // declaring throws.
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** A 5×4×5 house: a stone floor and a lantern. */
    static Path house(String name) {
        int[][] blocks = new int[26][];
        // Floor cell i lands at x = i % 5, z = i / 5 on layer 0 with palette entry 0 (stone); for
        // example, i=7 gives (2, 0, 1). That makes 25 stone in total.
        for (int i = 0; i < 25; i++) blocks[i] = new int[] {i % 5, 0, i / 5, 0};
        // One lantern sits at the top layer's middle, (2, 3, 2), with palette entry 1, so a
        // survival build needs 25 stone and 1 lantern.
        blocks[25] = new int[] {2, 3, 2, 1};
        return structure(name, 5, 4, 5, List.of(Blocks.STONE.defaultBlockState(), Blocks.LANTERN.defaultBlockState()), blocks);
    }

    private static int globeSize() {
        return GlobeSavedData.get(Game.host().server).sizeOf(InsideGlobesTest.globeId());
    }

    @Test
    void importBuildsIntoTheGlobeAtTheSmallestSizeItFits() {
        Host host = InsideGlobesTest.inside();
        house("house.nbt");
        List<String> printed = run("/globe import house.nbt");
        // The 5×4×5 build fits the smallest globe, 16, which the message reports.
        assertEquals(1, lines(printed, "Built house.nbt (5×4×5) in a globe of 16×16×16.").size());
        assertEquals(1, lines(printed, "(worldsinglass:ship_shape)").size());
        BlockPos min = GlobeSpace.interiorMin(host.server, InsideGlobesTest.globeId());
        // Centred in a round globe: the 5-wide build starts 5 in, and 6 up of the 16.
        assertTrue(Game.pocket().getBlockState(min.offset(7, 6, 7)).is(Blocks.STONE));
        // The lantern sits 3 above the floor, so it lands at y 6 + 3 = 9 over the same centre
        // column.
        assertTrue(Game.pocket().getBlockState(min.offset(7, 9, 7)).is(Blocks.LANTERN));
        // The creative import replaced the cabin.
        assertTrue(Game.pocket().getBlockState(min.offset(2, 3, 8)).isAir());
        structure("wide.nbt", 300, 1, 1, List.of(Blocks.STONE.defaultBlockState()), new int[] {0, 0, 0, 0});
        // One edge of 300 is larger than the 256 cap, so the import is refused with the size it
        // read.
        assertEquals(1, lines(run("/globe import wide.nbt"), "wide.nbt is 300×1×1, larger than the largest globe (256×256×256).").size());
        // A name that climbs out of schematics/ is reported the same way as a file that does not
        // exist.
        assertEquals(1, lines(run("/globe import ../house.nbt"), "No schematic named house.nbt.").size());
        assertEquals(1, lines(run("/globe import nothing.nbt"), "No schematic named nothing.nbt.").size());
        structure("uploaded/Dev/ship.nbt", 1, 1, 1, List.of(Blocks.STONE.defaultBlockState()), new int[] {0, 0, 0, 0});
        // The suggestions list every file under schematics/, including ones in subfolders, in this
        // sorted order.
        assertEquals(List.of("suggest: house.nbt", "suggest: uploaded/Dev/ship.nbt", "suggest: wide.nbt"),
                lines(run("suggest /globe import "), "suggest: "));
    }

    @Test
    void survivalImportsNeedAnEmptyGlobeAndPayForTheBlocks() {
        Host host = Game.fresh();
        run("gamemode survival", "give worldsinglass:snow_globe", "use 0 63 0 up", "tp 3 64 3", "sneak on", "use 0 64 0 up", "tick 12", "sneak off");
        house("house.nbt");
        // The missing counts match the house helper exactly: 25 stone and 1 lantern, with nothing
        // given yet.
        assertEquals(1, lines(run("/globe import house.nbt"), "To build house.nbt you still need 25× Stone, 1× Lantern.").size());
        run("give minecraft:stone 30", "give minecraft:lantern");
        assertEquals(1, lines(run("/globe import house.nbt"), "Built house.nbt").size());
        // 30 stone were given and the floor used 25, which leaves 5; the single lantern was used
        // up.
        assertEquals(5, host.player.getInventory().countItem(Items.STONE));
        assertEquals(0, host.player.getInventory().countItem(Blocks.LANTERN.asItem()));
        // After the build the globe is no longer empty, so a second survival import is refused.
        assertEquals(1, lines(run("/globe import house.nbt"), "The globe must be empty to build in it.").size());
    }

    @Test
    void sizeRoundsUpRefusesLossesUnlessForcedAndKeepsThingsCentred() {
        Host host = InsideGlobesTest.inside();
        BlockPos before = host.player.blockPosition().subtract(GlobeSpace.interiorMin(host.server, InsideGlobesTest.globeId()));
        // A request for 40 is rounded up to the next allowed size, 48.
        assertEquals(1, lines(run("/globe size 40"), "The globe is now 48×48×48.").size());
        assertEquals(48, globeSize());
        BlockPos after = host.player.blockPosition().subtract(GlobeSpace.interiorMin(host.server, InsideGlobesTest.globeId()));
        // Contents are recentred: (48 - 16) / 2 = 16 on each axis, so the player's offset from the
        // interior corner grows by 16.
        assertEquals(before.offset(16, 16, 16), after);
        BlockPos min = GlobeSpace.interiorMin(host.server, InsideGlobesTest.globeId());
        // z=2 lies in the outer band of the 48 cube. Shrinking to 16 keeps only 16..31 on each
        // axis, so this stone would be cut off.
        Game.pocket().setBlock(min.offset(24, 24, 2), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        assertEquals(1, lines(run("/globe size 16"), "Resizing to 16×16×16 would lose 1 blocks; add force to do it anyway.").size());
        run("gamemode survival");
        // Even with force, a survival player gets only the loss warning and no resize.
        assertEquals(1, lines(run("/globe size 16 force"), "would lose 1 blocks").size());
        run("gamemode creative");
        assertEquals(1, lines(run("/globe size 16 force"), "The globe is now 16×16×16.").size());
        assertEquals(16, globeSize());
        // 8 is below the command argument's minimum of 16, so the rejection comes from the
        // argument parser.
        assertEquals(1, lines(run("/globe size 8"), "Integer must not be less than 16, found 8").size());
    }

    @Test
    void debugEventsPlayOnTheGlobeOutsideOnlyFromInside() {
        Game.fresh();
        // Outside a globe there is no globe to act on, so the debug event is refused.
        assertEquals(1, lines(run("/globe debug shake"), "Stand inside a globe to test this.").size());
        InsideGlobesTest.inside();
        List<String> printed = run("/globe debug shake");
        assertEquals(1, lines(printed, "GlobeEvent[event=0").size());
        // After the event, the pocket dimension's game time matches the overworld's.
        assertEquals(Game.pocket().getGameTime(), Game.overworld().getGameTime());
        assertEquals(1, lines(run("/globe debug knock"), "GlobeEvent[event=1").size());
    }

    @Test
    void theShowcaseBuildsTheGalleryOutsideGlobesOnly() {
        Host host = Game.fresh();
        List<String> printed = run("/globe showcase");
        assertEquals(1, lines(printed, "Built a globe gallery in front of you (south).").size());
        int shelves = 0, shelved = 0, standing = 0;
        // The scan covers the area south of spawn, where the gallery is said to be built, on
        // layers 63 to 66.
        for (int x = -8; x <= 8; x++) for (int z = 0; z <= 16; z++) for (int y = 63; y <= 66; y++) {
            var be = Game.overworld().getBlockEntity(new BlockPos(x, y, z));
            if (be instanceof GlobeShelfBlockEntity shelf) {
                shelves++;
                shelved += (shelf.get(0).isEmpty() ? 0 : 1) + (shelf.get(1).isEmpty() ? 0 : 1);
            } else if (be instanceof GlobeBlockEntity globe) {
                standing++;
                if ("The Long Winter".equals(globe.name() == null ? null : globe.name().getString())) {
                    assertEquals(48, GlobeSavedData.get(host.server).sizeOf(globe.globeId()));
                }
            }
        }
        // The gallery holds 5 shelves with both slots filled (10 globes) and 7 standing globes;
        // the one named The Long Winter is 48 across.
        assertEquals(5, shelves);
        assertEquals(10, shelved);
        assertEquals(7, standing);
        InsideGlobesTest.inside();
        assertEquals(1, lines(run("/globe showcase"), "Build the showcase outside a globe.").size());
    }

    @Test
    void aHeldSchematicImportsItsFileFromTheOwnersUploadsFirst() {
        Host host = Game.fresh();
        run("give worldsinglass:terrarium", "use 0 63 0 up", "tp 3 64 3");
        house("house.nbt");
        structure("uploaded/Dev/house.nbt", 1, 1, 1, List.of(Blocks.GLOWSTONE.defaultBlockState()), new int[] {0, 0, 0, 0});
        // The item names its owner as Dev, so the file from uploaded/Dev/ (a single glowstone) is
        // used before the 5×4×5 top-level file.
        run("give create:schematic 1 create:schematic_file=house.nbt create:schematic_owner=Dev");
        assertEquals(1, lines(run("use 0 64 0 up"), "Built house.nbt (1×1×1)").size());
        // A second use straight after the build builds nothing.
        assertTrue(lines(run("use 0 64 0 up"), "Built").isEmpty());
        run("tick 10", "give create:schematic 1 create:schematic_file=house.nbt");
        // Without an owner the top-level house.nbt is used, and it reports its 5×4×5 size.
        assertEquals(1, lines(run("use 0 64 0 up"), "Built house.nbt (5×4×5)").size());
        run("tick 10", "give create:schematic 1 create:schematic_file=../../house.nbt");
        // A file name that climbs out of the folder builds nothing.
        assertTrue(lines(run("use 0 64 0 up"), "Built").isEmpty());
        // On the client a right click aimed at the globe sends the import to the server instead of using the item.
        run("tick 10", "give create:schematic 1 create:schematic_file=house.nbt", "look 135 17");
        List<String> printed = run("click right");
        assertEquals(1, lines(printed, "click: taken by the mouse listener").size());
        assertEquals(1, lines(printed, "payload worldsinglass:import_held").size());
        assertEquals(1, lines(printed, "Built house.nbt (5×4×5)").size());
        // From 20, 64, 20 the globe is out of reach. Calling importHeldAt directly with a hit
        // result set on the client builds nothing on the next tick.
        run("tick 10", "tp 20 64 20", "look 135 17");
        host.flush();
        net.minecraft.world.phys.BlockHitResult far = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.atCenterOf(BlockPos.ZERO), net.minecraft.core.Direction.UP, new BlockPos(0, 64, 0), false);
        host.mc.hitResult = far;
        GlobeImport.importHeldAt(host.player, new BlockPos(0, 64, 0));
        assertTrue(lines(run("tick 1"), "Built").isEmpty());
        // A pig spawned near the globe after this stays in the world.
        Animal pig = EntityType.PIG.spawn(Game.overworld(), new BlockPos(9, 64, 9), MobSpawnType.COMMAND);
        assertFalse(pig.isRemoved());
    }
}
