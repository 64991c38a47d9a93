/*
 * Tests how a structure file becomes a globe's contents: the bill of materials charged to a
 * survival player, the refusal of names that lead out of the schematics folder, and the size and
 * placement chosen for each kind. Files are written with CommandsTest.structure from a palette and
 * rows giving a position and a palette index. The first two tests import with the /globe import
 * console line or a held schematic, and the third calls GlobeImport.importInto directly for every
 * kind.
 */
package com.solvonex.worldsinglass;

import static com.solvonex.worldsinglass.CommandsTest.structure;
import static com.solvonex.worldsinglass.Game.lines;
import static com.solvonex.worldsinglass.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.junit.jupiter.api.Test;

/** The rules importing rests on: the bill, the schematics folder, and the size and place chosen per kind. */
class ImportRulesTest {
    @Test
    void theBillCountsTwoBlockThingsOnceDoubleSlabsTwiceAndLavaAsBuckets() {
        Host host = Game.fresh();
        // The player dives into an aquarium in survival with the same steps
        // InsideGlobesTest.inside uses, so /globe import runs from inside a globe where blocks are
        // charged.
        run("gamemode survival", "give worldsinglass:aquarium", "use 0 63 0 up", "tp 3 64 3", "sneak on", "use 0 64 0 up", "tick 12", "sneak off");
        List<BlockState> palette = List.of(
                Blocks.OAK_DOOR.defaultBlockState(),
                Blocks.OAK_DOOR.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER),
                Blocks.RED_BED.defaultBlockState(),
                Blocks.RED_BED.defaultBlockState().setValue(BlockStateProperties.BED_PART, BedPart.HEAD),
                Blocks.OAK_SLAB.defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.DOUBLE),
                Blocks.LAVA.defaultBlockState(),
                Blocks.LAVA.defaultBlockState().setValue(BlockStateProperties.LEVEL, 3),
                Blocks.WATER.defaultBlockState(), Blocks.AIR.defaultBlockState(), Blocks.STRUCTURE_VOID.defaultBlockState());
        int[][] blocks = new int[palette.size()][];
        // Palette entry i sits at x = i in a 10×1×1 row, so each state appears exactly once.
        for (int i = 0; i < blocks.length; i++) blocks[i] = new int[] {i, 0, 0, i};
        structure("bill.nbt", 10, 1, 1, palette, blocks);
        // The two door halves bill one door, the two bed parts one bed, the double slab two slabs,
        // and the two lava states only one lava bucket, while water, air and structure void are
        // not billed.
        assertEquals(1, lines(run("/globe import bill.nbt"),
                "you still need 1× Oak Door, 1× Red Bed, 2× Oak Slab, 1× Lava Bucket.").size());
        // With exactly the bill in hand the build succeeds, both slabs are used up, and the lava
        // bucket is spent but comes back as an empty bucket.
        run("give minecraft:oak_door", "give minecraft:red_bed", "give minecraft:oak_slab 2", "give minecraft:lava_bucket");
        assertEquals(1, lines(run("/globe import bill.nbt"), "Built bill.nbt").size());
        assertEquals(0, host.player.getInventory().countItem(Items.LAVA_BUCKET));
        assertEquals(0, host.player.getInventory().countItem(Blocks.OAK_SLAB.asItem()));
        assertEquals(1, host.player.getInventory().countItem(Items.BUCKET));
    }

    @Test
    void nothingOutsideTheSchematicsFolderIsRead() {
        Game.fresh();
        run("give worldsinglass:aquarium", "use 0 63 0 up", "tp 3 64 3");
        // The file is written one level above the schematics folder, and both a plain ../ name and
        // one that climbs out through sub/ are reported as missing under the last part of the
        // name.
        structure("../outside.nbt", 1, 1, 1, List.of(Blocks.STONE.defaultBlockState()), new int[] {0, 0, 0, 0});
        run("look 135 17");
        assertEquals(1, lines(run("/globe import ../outside.nbt"), "No schematic named outside.nbt.").size());
        assertEquals(1, lines(run("/globe import sub/../../outside.nbt"), "No schematic named outside.nbt.").size());
        // A schematic item whose file and owner data point out of the folder builds nothing
        // either.
        run("give create:schematic 1 create:schematic_file=../outside.nbt create:schematic_owner=..");
        assertTrue(lines(run("use 0 64 0 up"), "Built").isEmpty());
    }

    @Test
    void buildsAreSizedPerKindAndLandInsideTheShape() {
        Host host = Game.fresh();
        // A flat 30×4×30 plate: the cube fits it at 32, the sphere and bottle at 48, the jar's round footprint at 64.
        int[][] plate = new int[30 * 30][];
        for (int i = 0; i < plate.length; i++) plate[i] = new int[] {i % 30, 0, i / 30, 0};
        Path file = structure("plate.nbt", 30, 4, 30, List.of(Blocks.STONE.defaultBlockState()), plate);
        // expected is indexed by ordinal, so it must follow GlobeKind's declaration order.
        int[] expected = {48, 32, 48, 48, 48, 32, 48, 64};
        for (GlobeKind kind : GlobeKind.values()) {
            int id = GlobeSpace.create(host.server, kind, false);
            GlobeImport.importInto(host.server, id, file, null);
            assertEquals(expected[kind.ordinal()], GlobeSavedData.get(host.server).sizeOf(id), kind.getName());
            // Every block of the build lands inside the vessel's shape, and the whole plate fits.
            int size = expected[kind.ordinal()];
            // A one-element array lets the lambda count, since a captured local must be
            // effectively final.
            int[] stone = {0};
            // forEachBlock walks the size-wide interior from its minimum corner and gives local x,
            // y and z, the same frame that kind.inside checks.
            GlobeSpace.forEachBlock(Game.pocket(), GlobeSpace.interiorMin(host.server, id), size, (x, y, z, state, pos) -> {
                if (state.is(Blocks.STONE)) {
                    assertTrue(kind.inside(x, y, z, size), kind.getName());
                    stone[0]++;
                }
            });
            // 900 stones means all 30 × 30 plate blocks landed, with none cut off.
            assertEquals(900, stone[0], kind.getName());
        }
    }
}
