/*
 * Checks the rules that the in-world globe jobs depend on, mostly by calling the rule methods
 * directly: each kind's inside and fits tests at a given space size, the display size picked from
 * a globe size, the turning block shape, snapshot capture and tag round trips, and
 * GlobeSavedData's slot arithmetic. Only the shape and snapshot tests call Game.fresh(), because
 * they need the mod's registered blocks and a running server with the pocket level. Each test
 * builds its own state, so they can run in any order.
 */
package com.solvonex.worldsinglass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The rules the globe jobs rest on: shapes, sizes, displays, snapshots and slots. */
class GlobeRulesTest {
    @Test
    void eachSpaceHasItsOwnInsideAndFit() {
        // inside(x, y, z, size) takes a cell position in a space of the given size; for the snow
        // globe the centre cell 8,8,8 is inside at size 16 but the corner 0,0,0 is not, while the
        // terrarium rejects x -1 and accepts the far corner 15,0,15.
        assertTrue(GlobeKind.SNOW_GLOBE.inside(8, 8, 8, 16));
        assertFalse(GlobeKind.SNOW_GLOBE.inside(0, 0, 0, 16));
        assertFalse(GlobeKind.TERRARIUM.inside(-1, 0, 0, 16));
        assertTrue(GlobeKind.TERRARIUM.inside(15, 0, 15, 16));
        // The ship bottle accepts 0,8,8 and rejects 8,0,0, and the nether jar accepts 8,0,8 and
        // rejects 0,8,0, so each kind has its own shape.
        assertTrue(GlobeKind.SHIP_BOTTLE.inside(0, 8, 8, 16));
        assertFalse(GlobeKind.SHIP_BOTTLE.inside(8, 0, 0, 16));
        assertTrue(GlobeKind.NETHER_JAR.inside(8, 0, 8, 16));
        assertFalse(GlobeKind.NETHER_JAR.inside(0, 8, 0, 16));
        // fits(w, h, d, size) asks whether a build of that extent fits: 10×10×10 fails the snow
        // globe at 16 but passes at 24, the aquarium takes a full 16 cube but not 17 wide, the
        // bottle takes 32 long but not 33, and the jar takes 16×32×16 but not 20 wide.
        assertFalse(GlobeKind.SNOW_GLOBE.fits(10, 10, 10, 16));
        assertTrue(GlobeKind.SNOW_GLOBE.fits(10, 10, 10, 24));
        assertTrue(GlobeKind.AQUARIUM.fits(16, 16, 16, 16));
        assertFalse(GlobeKind.AQUARIUM.fits(17, 1, 1, 16));
        assertTrue(GlobeKind.SHIP_BOTTLE.fits(32, 16, 12, 32));
        assertFalse(GlobeKind.SHIP_BOTTLE.fits(33, 16, 12, 32));
        assertTrue(GlobeKind.NETHER_JAR.fits(16, 32, 16, 32));
        assertFalse(GlobeKind.NETHER_JAR.fits(20, 32, 20, 32));
    }

    @Test
    void theDisplayFollowsTheWorldsSize() {
        // The test pins both edges of each band: 0 and 32 give SMALL, 33 and 96 give MEDIUM, and
        // 97 gives LARGE.
        assertEquals(DisplaySize.SMALL, DisplaySize.forGlobeSize(0));
        assertEquals(DisplaySize.SMALL, DisplaySize.forGlobeSize(32));
        assertEquals(DisplaySize.MEDIUM, DisplaySize.forGlobeSize(33));
        assertEquals(DisplaySize.MEDIUM, DisplaySize.forGlobeSize(96));
        assertEquals(DisplaySize.LARGE, DisplaySize.forGlobeSize(97));
    }

    @Test
    void theBlockShapeTurnsWithItsFacingUntilTheDisplayFillsTheBlock() {
        // The globe block is taken from the mod's registry, so the host is booted first.
        Game.fresh();
        // quarterTurns counts clockwise quarter turns from EAST: south 1, west 2, north 3, and UP,
        // which has no horizontal turn, gives 0.
        assertEquals(0, GlobeBlock.quarterTurns(Direction.EAST));
        assertEquals(1, GlobeBlock.quarterTurns(Direction.SOUTH));
        assertEquals(2, GlobeBlock.quarterTurns(Direction.WEST));
        assertEquals(3, GlobeBlock.quarterTurns(Direction.NORTH));
        assertEquals(0, GlobeBlock.quarterTurns(Direction.UP));
        var bottle = WorldsInGlassMod.globe(GlobeKind.SHIP_BOTTLE).get().defaultBlockState();
        // The default ship bottle state faces east, and its box starts 1.5/16 in on x and 3.5/16
        // in on z.
        AABB east = bottle.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).bounds();
        assertEquals(1.5 / 16, east.minX, 1e-9);
        assertEquals(3.5 / 16, east.minZ, 1e-9);
        // One quarter turn to the south swaps the axes: the east box's z margin of 3.5/16 becomes
        // the x margin, x runs to 12.5/16, and z runs from 1.5/16 to 15.6/16.
        AABB south = bottle.setValue(GlobeBlock.FACING, Direction.SOUTH).getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).bounds();
        assertEquals(3.5 / 16, south.minX, 1e-9);
        assertEquals(12.5 / 16, south.maxX, 1e-9);
        assertEquals(1.5 / 16, south.minZ, 1e-9);
        assertEquals(15.6 / 16, south.maxZ, 1e-9);
        // Once the display is MEDIUM, the shape is a full block.
        assertTrue(bottle.setValue(GlobeBlock.DISPLAY, DisplaySize.MEDIUM).getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isFullBlock());
    }

    @Test
    void snapshotsCaptureDownsampleAndRoundTrip() {
        Host host = Game.fresh();
        ServerLevel pocket = Game.pocket();
        int id = GlobeSpace.create(host.server, GlobeKind.TERRARIUM, false);
        BlockPos min = GlobeSpace.interiorMin(host.server, id);
        // A stone block and a star globe, whose block entity the snapshot must keep, are placed at
        // cells 3,0,2 and 4,0,2 counted from the interior's minimum corner.
        pocket.setBlock(min.offset(3, 0, 2), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        pocket.setBlock(min.offset(4, 0, 2), WorldsInGlassMod.globe(GlobeKind.STAR_GLOBE).get().defaultBlockState(), Block.UPDATE_CLIENTS);
        GlobeSnapshot snapshot = GlobeSnapshot.capture(pocket, min, GlobeKind.TERRARIUM, 16);
        assertEquals(16, snapshot.size());
        assertTrue(snapshot.get(3, 0, 2).is(Blocks.STONE));
        assertTrue(snapshot.get(0, 0, 0).isAir());
        assertNotNull(snapshot.blockEntity(4, 0, 2));
        // A round trip through toTag and fromTag must give back a snapshot equal to the captured
        // one.
        assertEquals(snapshot, GlobeSnapshot.fromTag(snapshot.toTag()));
        // A 100-wide world is sampled two blocks to a cell, each cell taking the blocks' majority.
        GlobeSpace.resize(host.server, id, 128);
        BlockPos big = GlobeSpace.interiorMin(host.server, id);
        // The loop fills the 2×2×2 corner of the larger interior: bit 0 of i gives x, bit 1 gives
        // z and bit 2 gives y, and i 0 to 4 are dirt, so five of the eight blocks are dirt and
        // sampled cell 0,0,0 is dirt by majority.
        for (int i = 0; i < 8; i++) {
            pocket.setBlock(big.offset(i & 1, i >> 2, (i >> 1) & 1), (i < 5 ? Blocks.DIRT : Blocks.SAND).defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Capturing 100 wide gives scale 2 and size 100 / 2 = 50.
        GlobeSnapshot sampled = GlobeSnapshot.capture(pocket, big, GlobeKind.TERRARIUM, 100);
        assertEquals(2, sampled.scale());
        assertEquals(50, sampled.size());
        assertTrue(sampled.get(0, 0, 0).is(Blocks.DIRT));
        assertNull(sampled.blockEntity(30, 0, 29));
        // Bad tags: a wrong cell count is refused, a missing size means 16 and unknown palette indices read as air.
        CompoundTag tag = snapshot.toTag();
        // Ten bytes cannot hold 16³ cells, so fromTag returns null.
        tag.putByteArray("Bytes", new byte[10]);
        assertNull(GlobeSnapshot.fromTag(tag));
        // With Size removed, a 4096-byte array is read as a 16-wide snapshot, and index 99 in its
        // first cell reads as air.
        tag.remove("Size");
        byte[] cells = new byte[16 * 16 * 16];
        cells[0] = 99;
        tag.putByteArray("Bytes", cells);
        assertTrue(GlobeSnapshot.fromTag(tag).get(0, 0, 0).isAir());
    }

    @Test
    void slotsAreColumnsAndIdAtFindsTheirOwner() {
        // GlobeSavedData is built with no server, so only the id and slot arithmetic is tested.
        GlobeSavedData data = new GlobeSavedData();
        // The first two ids get consecutive slots: the first starts at column 64 and the next
        // starts SLOT_WIDTH later.
        int first = data.allocateId(GlobeKind.SNOW_GLOBE);
        int second = data.allocateId(GlobeKind.AQUARIUM);
        assertEquals(64, data.slotStart(first));
        assertEquals(64 + GlobeSavedData.SLOT_WIDTH, data.slotStart(second));
        // idAt maps any x from slotStart up to slotStart + SLOT_WIDTH - 1 to the slot's owner, and
        // columns before the first slot, such as -5 and 10, give -1.
        assertEquals(first, data.idAt(64));
        assertEquals(first, data.idAt(64 + GlobeSavedData.SLOT_WIDTH - 1));
        assertEquals(second, data.idAt(64 + GlobeSavedData.SLOT_WIDTH));
        assertEquals(-1, data.idAt(-5));
        assertEquals(-1, data.idAt(10));
        assertEquals(318, data.capacity(first));
        // After giveSlot, column 64 has no owner, yet the first id still owns whatever slotStart
        // now reports, so giveSlot moves the id to a different slot.
        data.giveSlot(first);
        assertEquals(-1, data.idAt(64));
        assertEquals(first, data.idAt(data.slotStart(first)));
        // The aquarium keeps its kind and has size 16 right after allocation.
        assertEquals(GlobeKind.AQUARIUM, data.kindOf(second));
        assertEquals(16, data.sizeOf(second));
    }
}
