/*
 * Drives a whole game host through text commands to check the rules behind being inside a globe:
 * where an entered player lands, how the stack of ways back grows and shrinks with nesting, how a
 * lane-based save gets a slot of its own, how resizing moves and drops interior blocks, how
 * settled snow is scheduled and melted, and when an entity frame's version changes. Each test
 * starts from Game.fresh or a seeded save, so no state carries between them. Most read blocks
 * through Game.pocket, at offsets from the corner GlobeSpace.interiorMin returns.
 */
package com.solvonex.worldsinglass;

import static com.solvonex.worldsinglass.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;

import org.junit.jupiter.api.Test;

/** The rules being inside rests on: spawn spots, the ways back, slots, resizing, snow and entity frames. */
class InsideRulesTest {
    /**
     * Places the globe on the block at 0 63 0 so it stands at 0 64 0, then sneak-uses it from 3 64
     * 3. The twelve ticks let the entry finish before sneaking stops. Returns the entered globe's
     * interior corner so callers can test offsets from it.
     */
    private static BlockPos enterEmpty(GlobeKind kind) {
        Game.fresh();
        run("gamemode survival", "give worldsinglass:" + kind.getName(), "use 0 63 0 up", "tp 3 64 3", "sneak on",
                "use 0 64 0 up", "tick 12", "sneak off");
        return GlobeSpace.interiorMin(Game.host().server, InsideGlobesTest.globeId());
    }

    @Test
    void anEmptyGlobeLandsThePlayerOnItsLowestCentreCellAndAFloorIsStoodOn() {
        BlockPos min = enterEmpty(GlobeKind.SNOW_GLOBE);
        // In a 16-wide interior the centre column sits 8 in on x and z. With nothing inside, the
        // player stands on the lowest interior row, at y offset 0.
        assertEquals(min.offset(8, 0, 8), Game.host().player.blockPosition());
        min = enterEmpty(GlobeKind.TERRARIUM);
        assertEquals(min.offset(8, 0, 8), Game.host().player.blockPosition());
        // A storm globe's sea is no place to stand: the island is.
        Game.fresh();
        run("give worldsinglass:storm_globe", "use 0 63 0 up", "tp 3 64 3", "sneak on", "give minecraft:air", "use 0 64 0 up", "tick 12");
        BlockPos feet = Game.host().player.blockPosition();
        // The feet and the block below must both be free of fluid, and the block below must have a
        // collision shape, so the player stands on solid island ground rather than in or over
        // water.
        assertTrue(Game.pocket().getFluidState(feet).isEmpty() && Game.pocket().getFluidState(feet.below()).isEmpty());
        assertFalse(Game.pocket().getBlockState(feet.below()).getCollisionShape(Game.pocket(), feet.below()).isEmpty());
    }

    @Test
    void theReturnStackFollowsNestingAndLeaving() {
        Host host = InsideGlobesTest.inside();
        CompoundTag data = host.player.getPersistentData();
        // Entering from the overworld pushes a single return entry, and that entry names the
        // overworld dimension.
        assertEquals(1, data.getList("worldsinglass:returns", Tag.TAG_COMPOUND).size());
        assertEquals("minecraft:overworld", data.getList("worldsinglass:returns", Tag.TAG_COMPOUND).getCompound(0).getString("Dim"));
        BlockPos feet = host.player.blockPosition();
        // Places a terrarium on the block under the player's feet inside the outer globe and
        // sneak-uses it with an empty hand, nesting one level deeper.
        run("give worldsinglass:terrarium", "use " + feet.getX() + " " + (feet.getY() - 1) + " " + feet.getZ() + " up",
                "sneak on", "give minecraft:air", "use " + feet.getX() + " " + feet.getY() + " " + feet.getZ() + " up", "tick 12", "sneak off");
        ListTag returns = data.getList("worldsinglass:returns", Tag.TAG_COMPOUND);
        assertEquals(2, returns.size());
        // The way back into the outer globe is kept relative to it, so it follows the globe.
        assertEquals(InsideGlobesTest.globeId(), returns.getCompound(1).getInt("Id"));
        assertTrue(returns.getCompound(1).contains("RX"));
        // Each leave pops one entry. The first leave returns the player to the outer globe, so the
        // current-globe tag names that globe again.
        GlobeSpace.leave(host.player);
        assertEquals(1, data.getList("worldsinglass:returns", Tag.TAG_COMPOUND).size());
        assertEquals(InsideGlobesTest.globeId(), data.getCompound(GlobeView.GLOBE_KEY).getInt("Id"));
        // Leaving the last globe removes both keys entirely instead of keeping an empty list, and
        // it puts the player back in the overworld at x 3.0.
        GlobeSpace.leave(host.player);
        assertFalse(data.contains("worldsinglass:returns"));
        assertFalse(data.contains(GlobeView.GLOBE_KEY));
        assertEquals(3.0, host.player.getX(), 1e-6);
    }

    @Test
    void aLegacyLaneGlobeGetsItsOwnSlotWithItsBlocks() throws Exception {
        // Builds a save in the old form with one globe, id 0, plus a non-numeric key under Kinds
        // that loading must get past.
        CompoundTag legacy = new CompoundTag();
        legacy.putInt("NextId", 1);
        CompoundTag kinds = new CompoundTag();
        kinds.putString("0", "terrarium");
        kinds.putString("bad", "aquarium");
        legacy.put("Kinds", kinds);
        Host host = Game.freshWithSavedGlobes(legacy);
        GlobeSavedData data = GlobeSavedData.get(host.server);
        // Before the move, the legacy globe starts at x 0, owns positions such as x 30, and
        // reports a capacity of 62.
        assertEquals(0, data.slotStart(0));
        assertEquals(0, data.idAt(30));
        assertEquals(62, data.capacity(0));
        // A marker block at (5, 65, 5) in the old lane shows whether giveOwnSlot carries blocks
        // along.
        Game.pocket().setBlock(new BlockPos(5, 65, 5), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        // The move shifts the marker by the new slot start, 64, so it lands at x 69 and its old
        // spot is left as air.
        GlobeSpace.giveOwnSlot(host.server, 0);
        assertEquals(64, data.slotStart(0));
        assertTrue(Game.pocket().getBlockState(new BlockPos(64 + 5, 65, 5)).is(Blocks.STONE));
        assertTrue(Game.pocket().getBlockState(new BlockPos(5, 65, 5)).isAir());
        // A second call on a globe that already has its own slot keeps the slot start at 64.
        GlobeSpace.giveOwnSlot(host.server, 0);
        assertEquals(64, data.slotStart(0));
    }

    @Test
    void resizingKeepsContentsCentredAndCountsWhatAShrinkLoses() {
        Host host = Game.fresh();
        for (GlobeKind kind : new GlobeKind[] {GlobeKind.SNOW_GLOBE, GlobeKind.AQUARIUM}) {
            int id = GlobeSpace.create(host.server, kind, false);
            BlockPos min = GlobeSpace.interiorMin(host.server, id);
            // Stone at the centre (8, 8, 8) and dirt five blocks toward low x at (3, 8, 8) are the
            // contents followed through both resizes.
            Game.pocket().setBlock(min.offset(8, 8, 8), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            Game.pocket().setBlock(min.offset(3, 8, 8), Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Growing removes nothing, so the loss count for size 24 is 0.
            assertEquals(0, GlobeSpace.blocksLostByResize(host.server, id, 24));
            GlobeSpace.resize(host.server, id, 24);
            BlockPos moved = GlobeSpace.interiorMin(host.server, id);
            // Half the growth on each side; a vessel with a floor grows upward only.
            int shiftY = kind.space.hasFloor() ? 0 : 4;
            // Growing 16 to 24 adds 8, which is 4 per side. So stone at x 8 moves to 12 and dirt
            // at x 3 moves to 7, and y gains either 0 or 4 depending on hasFloor.
            assertTrue(Game.pocket().getBlockState(moved.offset(12, 8 + shiftY, 12)).is(Blocks.STONE), kind.getName());
            assertTrue(Game.pocket().getBlockState(moved.offset(7, 8 + shiftY, 12)).is(Blocks.DIRT), kind.getName());
            // Dirt at x 1 lies inside the 4-wide band that shrinking 24 to 16 trims from the low-x
            // side, so exactly one block is reported lost.
            Game.pocket().setBlock(moved.offset(12, 12, 1), Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
            assertEquals(1, GlobeSpace.blocksLostByResize(host.server, id, 16), kind.getName());
            GlobeSpace.resize(host.server, id, 16);
            // After the shrink the stone and the first dirt remain, so 2 are counted. The dirt at
            // x 1 is gone.
            assertEquals(2, countNonAir(Game.pocket(), GlobeSpace.interiorMin(host.server, id), 16, kind), kind.getName());
        }
    }

    /**
     * Counts the positions forEachBlock reports within the cube of the given size that also lie in
     * the kind's shape. The one-element array lets the lambda add to a local that must stay
     * effectively final.
     */
    private static int countNonAir(ServerLevel level, BlockPos min, int size, GlobeKind kind) {
        int[] n = {0};
        GlobeSpace.forEachBlock(level, min, size, (x, y, z, state, pos) -> {
            if (kind.inside(x, y, z, size)) n[0]++;
        });
        return n[0];
    }

    @Test
    void settledSnowMeltsOnItsClockAndThawingBringsItForward() {
        Host host = Game.fresh();
        run("gamemode survival", "give worldsinglass:snow_globe", "use 0 63 0 up", "tick 1");
        int id = InsideGlobesTest.globeId();
        BlockPos min = GlobeSpace.interiorMin(host.server, id);
        // Fills the y 4 layer of the interior, only where the snow globe's shape reaches, so
        // settling snow has a floor to rest on.
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            if (GlobeKind.SNOW_GLOBE.inside(x, 4, z, 16)) Game.pocket().setBlock(min.offset(x, 4, z), Blocks.STONE.defaultBlockState(), 2);
        }
        long now = Game.pocket().getGameTime();
        // Settling records each snow block by its packed position, with a melt time between 2400
        // and just under 6000 ticks ahead.
        GlobeSpace.settleSnow(host.server, id);
        Map<Long, Long> snow = GlobeSavedData.get(host.server).settledSnow(id);
        assertFalse(snow.isEmpty());
        for (long meltAt : snow.values()) assertTrue(meltAt >= now + 2400 && meltAt < now + 6000);
        // Thaw reschedules the same entries to between 40 and just under 1040 ticks after the
        // earlier time. The same map object reflects this, so settledSnow returns the live map.
        GlobeSpace.thaw(host.server, id);
        for (long meltAt : snow.values()) assertTrue(meltAt >= now + 40 && meltAt < now + 1040);
        // Due snow loses a layer: the last layer melts away, a thicker one is checked again later.
        Map<Long, Integer> layers = new java.util.HashMap<>();
        // Layer counts are read before the melt so each position can be compared with its old
        // thickness.
        snow.keySet().forEach(pos -> layers.put(pos, Game.pocket().getBlockState(BlockPos.of(pos)).getValue(SnowLayerBlock.LAYERS)));
        // Setting every melt time to the current time makes all entries due, so a single 40-tick
        // run processes each of them.
        snow.replaceAll((pos, meltAt) -> now);
        run("tick 40");
        layers.forEach((pos, n) -> {
            if (n == 1) {
                assertTrue(Game.pocket().getBlockState(BlockPos.of(pos)).isAir());
                assertFalse(snow.containsKey(pos));
            } else {
                assertEquals(n - 1, Game.pocket().getBlockState(BlockPos.of(pos)).getValue(SnowLayerBlock.LAYERS));
                // A thinned block is rescheduled at least 160 ticks after the game time at the end
                // of the run.
                assertTrue(snow.get(pos) >= Game.pocket().getGameTime() + 160);
            }
        });
    }

    @Test
    void entityFramesChangeVersionOnlyWhenTheirCreaturesChange() {
        Host host = Game.fresh();
        run("gamemode survival", "give worldsinglass:aquarium", "use 0 63 0 up", "tick 4");
        int id = InsideGlobesTest.globeId();
        // An id with no globe yields no frame.
        assertNull(GlobeSpace.entityFrame(-5));
        GlobeSpace.EntityFrame frame = GlobeSpace.entityFrame(id);
        // The first frame is version 1 and empty, and further ticks with no change keep it at
        // version 1.
        assertEquals(1, frame.version());
        assertTrue(frame.entities().isEmpty());
        run("tick 4");
        assertEquals(1, GlobeSpace.entityFrame(id).version());
        BlockPos min = GlobeSpace.interiorMin(host.server, id);
        // A fox spawned one block above the interior centre changes the set of creatures. The next
        // frame is therefore version 2, and it lists the fox's type id under T.
        EntityType.FOX.spawn(Game.pocket(), min.offset(8, 1, 8), MobSpawnType.COMMAND);
        run("tick 4");
        assertEquals(2, GlobeSpace.entityFrame(id).version());
        assertEquals("minecraft:fox", GlobeSpace.entityFrame(id).entities().getCompound(0).getString("T"));
    }
}
