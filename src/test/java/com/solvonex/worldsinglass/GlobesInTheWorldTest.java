/*
 * Tests a placed globe block from end to end, playing each job through Game.run console lines on a
 * fresh world: placing, shaking, turning, knocking, naming, turntables, breaking and placing
 * again, tooltips and the glassblower pipe. Results are read in three ways: server states and
 * block entities through Game.state and Game.be, the client's copies through Game.clientBe, and
 * printed trace lines filtered with Game.lines. In a "use" line the last number is the height hit
 * on the block, with 64.9 reaching the glass that shakes and 64.05 the base that turns.
 */
package com.solvonex.worldsinglass;

import static com.solvonex.worldsinglass.Game.be;
import static com.solvonex.worldsinglass.Game.clientBe;
import static com.solvonex.worldsinglass.Game.lines;
import static com.solvonex.worldsinglass.Game.run;
import static com.solvonex.worldsinglass.Game.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Jobs (place), (shake), (turn), (knock), (name), (turntable), (break), (tooltip) and (pipe). */
class GlobesInTheWorldTest {
    @Test
    void placeInSurvivalGivesAnEmptyVesselFacingFromTheLook() {
        Host host = Game.fresh();
        // Using the top face of 0 63 0 places the globe at 0 64 0, and in survival the single held
        // item is spent, which the empty main hand checks at the end.
        run("gamemode survival", "give worldsinglass:snow_globe", "use 0 63 0 up");
        GlobeBlockEntity globe = be(0, 64, 0);
        assertTrue(globe.globeId() >= 0);
        // The player looks south; the globe faces a quarter turn clockwise from that.
        assertEquals(Direction.WEST, state(0, 64, 0).getValue(GlobeBlock.FACING));
        assertEquals(DisplaySize.SMALL, state(0, 64, 0).getValue(GlobeBlock.DISPLAY));
        // A survival placement links a new space but builds no scene, and the pocket block one
        // step below the interior's minimum x, at middle height and depth, is the globe wall.
        assertTrue(GlobeSpace.isEmpty(host.server, globe.globeId()));
        BlockPos min = GlobeSpace.interiorMin(host.server, globe.globeId());
        assertTrue(Game.pocket().getBlockState(min.offset(-1, 8, 8)).is(WorldsInGlassMod.GLOBE_WALL.get()));
        assertTrue(host.player.getMainHandItem().isEmpty());
    }

    @Test
    void placeInCreativeBuildsEachKindsScene() {
        Host host = Game.fresh();
        // Each kind is placed at x = 2 × ordinal so it can be looked up again, and in creative
        // every kind gets a non-empty space and a snapshot with visible blocks.
        for (GlobeKind kind : GlobeKind.values()) {
            int x = kind.ordinal() * 2;
            run("give worldsinglass:" + kind.getName(), "use " + x + " 63 0 up");
            GlobeBlockEntity globe = be(x, 64, 0);
            assertFalse(GlobeSpace.isEmpty(host.server, globe.globeId()), kind.getName());
            assertTrue(globe.getSnapshot().visibleBlocks().size() > 0, kind.getName());
        }
        // The snowy cabin: snowy grass three blocks up from the interior floor.
        BlockPos min = GlobeSpace.interiorMin(host.server, be(0, 64, 0) instanceof GlobeBlockEntity g ? g.globeId() : -1);
        assertTrue(Game.pocket().getBlockState(min.offset(2, 3, 8)).is(Blocks.GRASS_BLOCK));
        // The oasis lily pad floats on the pond's water.
        BlockPos oasis = GlobeSpace.interiorMin(host.server, ((GlobeBlockEntity) be(2 * GlobeKind.DESERT_GLOBE.ordinal(), 64, 0)).globeId());
        assertTrue(Game.pocket().getBlockState(oasis.offset(4, 2, 11)).is(Blocks.WATER));
        assertTrue(Game.pocket().getBlockState(oasis.offset(4, 3, 11)).is(Blocks.LILY_PAD));
    }

    @Test
    void shakingCyclesTheSnowGlobesSeasonsAndSettlesSnowInWinter() {
        Host host = Game.fresh();
        run("give worldsinglass:snow_globe", "use 0 63 0 up");
        GlobeBlockEntity globe = be(0, 64, 0);
        int id = globe.globeId();
        // Each shake moves the season on by one, from 0 to 1, 2 and 3, and plays exactly one chime
        // on the client.
        for (int season : new int[] {1, 2, 3}) {
            List<String> printed = run("use 0 64 0 up 64.9");
            assertEquals(season, GlobeSavedData.get(host.server).seasonOf(id));
            assertEquals(1, lines(printed, "[client] sound minecraft:block.amethyst_block.chime").size());
        }
        // No snow settles during seasons 1 to 3; the fourth shake wraps the season to 0 and snow
        // settles, stored under packed longs that BlockPos.of turns back into pocket positions
        // holding snow.
        assertTrue(GlobeSavedData.get(host.server).settledSnow(id).isEmpty());
        run("use 0 64 0 up 64.9");
        assertEquals(0, GlobeSavedData.get(host.server).seasonOf(id));
        assertFalse(GlobeSavedData.get(host.server).settledSnow(id).isEmpty());
        long snowAt = GlobeSavedData.get(host.server).settledSnow(id).keySet().iterator().next();
        assertTrue(Game.pocket().getBlockState(BlockPos.of(snowAt)).is(Blocks.SNOW));
        // The client copy's shakeStart equals the client level's game time, and its season is 0 as
        // on the server.
        GlobeBlockEntity copy = clientBe(0, 64, 0);
        assertEquals(host.mc.level.getGameTime(), copy.shakeStart);
        assertEquals(0, copy.season());
    }

    @Test
    void usingTheBaseTurnsTheGlobeClockwise() {
        Game.fresh();
        // A use at 64.05 hits the base, so the facing goes from the placed WEST to NORTH, one
        // clockwise quarter turn, and the season stays 0 because no shake happened.
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "use 0 64 0 up 64.05");
        assertEquals(Direction.NORTH, state(0, 64, 0).getValue(GlobeBlock.FACING));
        assertEquals(0, ((GlobeBlockEntity) be(0, 64, 0)).season());
    }

    @Test
    void knockingPlaysTheGlassOnceInSixTicks() {
        Game.fresh();
        run("give worldsinglass:storm_globe", "use 0 63 0 up");
        // The first knock on a storm globe plays the glass hit and also thunder.
        List<String> first = run("hit 0 64 0");
        assertEquals(1, lines(first, "[client] sound minecraft:block.glass.hit").size());
        assertEquals(1, lines(first, "[client] sound minecraft:entity.lightning_bolt.thunder").size());
        // A knock 3 ticks later makes no sound, and one 6 ticks after the first sounds again.
        assertTrue(lines(run("tick 3", "hit 0 64 0"), "sound").isEmpty());
        assertEquals(1, lines(run("tick 3", "hit 0 64 0"), "block.glass.hit").size());
    }

    @Test
    void aNameTagNamesTheGlobeAndAnAxePopsItOff() {
        Game.fresh();
        // A name tag renamed to Frost and used on the glass names the globe on both sides, and
        // survival spends the tag.
        run("gamemode survival", "give worldsinglass:snow_globe", "use 0 63 0 up",
                "give minecraft:name_tag", "name Frost", "use 0 64 0 up 64.9");
        assertEquals("Frost", ((GlobeBlockEntity) be(0, 64, 0)).name().getString());
        assertEquals("Frost", ((GlobeBlockEntity) clientBe(0, 64, 0)).name().getString());
        assertTrue(Game.host().player.getMainHandItem().isEmpty());
        // An iron axe used on the glass clears the name on both sides, drops exactly one tag item
        // named Frost in the column above the block, and costs the axe one point of durability.
        run("give minecraft:iron_axe", "use 0 64 0 up 64.9");
        assertNull(((GlobeBlockEntity) be(0, 64, 0)).name());
        assertNull(((GlobeBlockEntity) clientBe(0, 64, 0)).name());
        List<ItemEntity> tags = Game.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(0, 64, 0, 1, 66, 1));
        assertEquals(1, tags.size());
        assertTrue(tags.get(0).getItem().is(Items.NAME_TAG));
        assertEquals("Frost", tags.get(0).getItem().getHoverName().getString());
        assertEquals(1, Game.host().player.getMainHandItem().getDamageValue());
    }

    @Test
    void aGlobeOnATurntableSpinsWhicheverIsPlacedFirst() {
        Game.fresh();
        // Breaking 5 63 5 and using the top of 5 62 5 puts the turntable at 5 63 5, under the
        // globe placed next at 5 64 5.
        run("break 5 63 5", "give worldsinglass:globe_turntable", "use 5 62 5 up",
                "give worldsinglass:snow_globe", "use 5 63 5 up");
        assertTrue(state(5, 64, 5).getValue(GlobeBlock.SPINNING));
        // At 7 7 the order is reversed: the held globe is placed first and the ground under it is
        // broken, leaving SPINNING false; a turntable placed there afterwards sets it on server
        // and client, and breaking the turntable clears it.
        run("use 7 63 7 up", "break 7 63 7");
        assertFalse(state(7, 64, 7).getValue(GlobeBlock.SPINNING));
        run("give worldsinglass:globe_turntable", "use 7 62 7 up");
        assertTrue(state(7, 64, 7).getValue(GlobeBlock.SPINNING));
        assertTrue(Game.host().mc.level.getBlockState(new BlockPos(7, 64, 7)).getValue(GlobeBlock.SPINNING));
        run("break 7 63 7");
        assertFalse(state(7, 64, 7).getValue(GlobeBlock.SPINNING));
    }

    @Test
    void aBrokenGlobeCarriesItsWorldToWhereItIsPlacedAgain() {
        Host host = Game.fresh();
        // The ship bottle is placed, shaken, named Frost and then broken in survival, and the
        // inventory item carrying GLOBE_DATA is that globe.
        run("give worldsinglass:ship_bottle", "use 0 63 0 up", "use 0 64 0 up 64.9", "give minecraft:name_tag", "name Frost",
                "use 0 64 0 up 64.9", "gamemode survival", "break 0 64 0");
        ItemStack dropped = host.player.getInventory().items.stream()
                .filter(s -> s.has(WorldsInGlassMod.GLOBE_DATA.get())).findFirst().orElseThrow();
        CompoundTag data = dropped.get(WorldsInGlassMod.GLOBE_DATA.get()).copyTag();
        assertTrue(data.contains("Snapshot") && data.contains("Phase") && data.contains("Season"));
        assertEquals("Frost", dropped.getHoverName().getString());
        // Selecting the item's slot makes it the held item for the next use.
        host.player.getInventory().selected = host.player.getInventory().items.indexOf(dropped);
        run("use 4 63 4 up");
        GlobeBlockEntity placed = be(4, 64, 4);
        // Placing it again at 4 64 4 keeps the stored GlobeId, the name and the snapshot, and the
        // client copy receives the same snapshot.
        assertEquals(data.getInt("GlobeId"), placed.globeId());
        assertEquals("Frost", placed.name().getString());
        assertEquals(GlobeSnapshot.fromTag(data.getCompound("Snapshot")), placed.getSnapshot());
        assertEquals(placed.getSnapshot(), ((GlobeBlockEntity) clientBe(4, 64, 4)).getSnapshot());
        // A globe that was never linked has no world to carry, and drops as a plain item.
        host.player.serverLevel().setBlock(new BlockPos(8, 64, 8), WorldsInGlassMod.globe(GlobeKind.SNOW_GLOBE).get().defaultBlockState(), 3);
        run("break 8 64 8");
        assertTrue(host.player.getInventory().items.stream()
                .anyMatch(s -> s.is(WorldsInGlassMod.GLOBE_ITEMS.get(GlobeKind.SNOW_GLOBE).get()) && s.getComponentsPatch().keySet().isEmpty()));
    }

    @Test
    void theTooltipNamesKindSceneSizeAndTheShiftLines() {
        Game.fresh();
        // sceneGlobe gives a desert globe item holding a scene, and without shift its tooltip is
        // these four lines.
        ItemStack scene = GlobeTrades.sceneGlobe(GlobeKind.DESERT_GLOBE);
        Game.host().player.getInventory().items.set(0, scene);
        Game.host().flush();
        List<String> plain = lines(run("tooltip"), "tooltip:");
        assertEquals(List.of("tooltip: Desert Globe", "tooltip: Sand, sun and an oasis",
                "tooltip: Holds a scene, ready to be placed", "tooltip: Hold Shift for how to use it"), plain);
        // A snow globe broken in survival gives an item whose GLOBE_DATA holds a GlobeId; with
        // shift its tooltip has eight lines, the third giving the 16×16×16 interior and the fourth
        // the shake hint.
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "gamemode survival", "break 0 64 0");
        var items = Game.host().player.getInventory().items;
        Game.host().player.getInventory().selected = items.indexOf(items.stream()
                .filter(i -> i.has(WorldsInGlassMod.GLOBE_DATA.get()) && i.get(WorldsInGlassMod.GLOBE_DATA.get()).contains("GlobeId"))
                .findFirst().orElseThrow());
        Game.host().flush();
        List<String> shift = lines(run("tooltip shift"), "tooltip:");
        assertEquals("tooltip: Inside: 16×16×16", shift.get(2));
        assertEquals("tooltip: Use the glass to shake it", shift.get(3));
        assertEquals(8, shift.size());
    }

    @Test
    void thePipeGrowsAGlobeOneSizeUpToTheLargest() {
        Host host = Game.fresh();
        // A sneaking use with the pipe grows the globe from 16 to 24, prints the new size once,
        // and damages the pipe by one.
        run("gamemode survival", "give worldsinglass:snow_globe", "use 0 63 0 up",
                "give worldsinglass:glassblower_pipe", "sneak on");
        List<String> printed = run("use 0 64 0 up");
        GlobeBlockEntity globe = be(0, 64, 0);
        assertEquals(24, GlobeSavedData.get(host.server).sizeOf(globe.globeId()));
        assertEquals(1, lines(printed, "The globe is now 24×24×24.").size());
        assertEquals(1, host.player.getMainHandItem().getDamageValue());
        // After a direct resize to MAX_SIZE, a further pipe use leaves the size at 256 and the
        // damage at 1, so the pipe does nothing at the largest size.
        GlobeSpace.resize(host.server, globe.globeId(), GlobeSpace.MAX_SIZE);
        run("use 0 64 0 up");
        assertEquals(256, GlobeSavedData.get(host.server).sizeOf(globe.globeId()));
        assertEquals(1, host.player.getMainHandItem().getDamageValue());
        // The display follows the world's size on the globe's once-a-second check.
        run("tick 20");
        assertEquals(DisplaySize.LARGE, state(0, 64, 0).getValue(GlobeBlock.DISPLAY));
    }
}
