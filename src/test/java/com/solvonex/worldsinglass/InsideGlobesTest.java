/*
 * Tests a player going into and out of globes, and a globe's life while active, by console lines
 * on a fresh world. inside() is the shared setup: it places a creative snow globe at 0 64 0,
 * stands the player at 3 64 3, sneak-uses the globe with an empty hand and runs 12 ticks so the
 * dive completes; globeId() reads that globe's id back, and payloads() counts one mod payload type
 * in the trace. Results are read from the player's dimension, position and persistent data, from
 * pocket blocks, and from printed lines.
 */
package com.solvonex.worldsinglass;

import static com.solvonex.worldsinglass.Game.clientBe;
import static com.solvonex.worldsinglass.Game.lines;
import static com.solvonex.worldsinglass.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import host.Trace;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Jobs (enter), (leave), (fall), (death), (ticking), (view) and (advancements). */
public class InsideGlobesTest {
    /** A creative snow globe at 0 64 0, entered from 3 64 3. */
    public static Host inside() {
        // The dive lands only after ticks pass, so 12 ticks run before sneaking stops.
        Host host = Game.fresh();
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "tp 3 64 3", "sneak on", "give minecraft:air",
                "use 0 64 0 up", "tick 12", "sneak off");
        return host;
    }

    public static int globeId() {
        // The id is read from the overworld globe at 0 64 0, so it stays valid wherever the player
        // is.
        return ((GlobeBlockEntity) Game.be(0, 64, 0)).globeId();
    }

    static long payloads(String id) {
        // Counts every trace line since the last Game.fresh() cleared the trace, so callers
        // compare counts taken before and after.
        return Trace.lines().stream().filter(l -> l.startsWith("payload worldsinglass:" + id)).count();
    }

    @Test
    void sneakUsingDivesInAndLandsOnTheCabinGround() {
        Game.fresh();
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "tp 3 64 3", "sneak on", "give minecraft:air");
        List<String> printed = run("use 0 64 0 up");
        // The sneak-use prints one GlobeEvent with event 2 and leaves the player in the overworld;
        // after 12 ticks the player is in the pocket level, in this globe's slot, standing on a
        // block with a collision shape.
        assertEquals(1, lines(printed, "GlobeEvent[event=2").size());
        assertEquals(Level.OVERWORLD, Game.host().player.level().dimension());
        printed = run("tick 12");
        Host host = Game.host();
        assertEquals(GlobeSpace.LEVEL, host.player.level().dimension());
        assertEquals(globeId(), GlobeSpace.idAt(host.server, host.player.blockPosition()));
        BlockPos feet = host.player.blockPosition();
        assertFalse(Game.pocket().getBlockState(feet.below()).getCollisionShape(Game.pocket(), feet.below()).isEmpty());
        // The feet block may be air or settled snow.
        assertTrue(Game.pocket().getBlockState(feet).isAir() || Game.pocket().getBlockState(feet).is(Blocks.SNOW));
        assertEquals(1, lines(printed, "You step into the globe.").size());
        assertEquals(1, lines(printed, "(worldsinglass:step_inside)").size());
        assertEquals(1, lines(printed, "GlobeEvent[event=4").size());
        // The first outside_view payload sent is expected to carry size 33,23,33.
        assertTrue(lines(Trace.lines(), "payload worldsinglass:outside_view").get(0).contains("Size:[I;33,23,33]"));
        assertTrue(lines(run("frame"), "frame stage AFTER_CUTOUT_BLOCKS: entity_solid").size() == 1);
    }

    @Test
    void usingTheWallDivesBackOutToWhereThePlayerEntered() {
        Host host = inside();
        BlockPos min = GlobeSpace.interiorMin(host.server, globeId());
        // The wall block just past the interior's minimum x is used from inside: client and server
        // report SUCCESS and CONSUME, the player stays in the pocket until 12 ticks pass, then
        // returns to the entry x and z of 3 with GLOBE_KEY removed.
        List<String> printed = run("use " + (min.getX() - 1) + " " + (min.getY() + 8) + " " + (min.getZ() + 8) + " east");
        assertEquals(1, lines(printed, "use: client SUCCESS, server CONSUME").size());
        assertEquals(GlobeSpace.LEVEL, host.player.level().dimension());
        run("tick 12");
        assertEquals(Level.OVERWORLD, host.player.level().dimension());
        assertEquals(3.0, host.player.getX(), 1e-6);
        assertEquals(3.0, host.player.getZ(), 1e-6);
        assertFalse(host.player.getPersistentData().contains(GlobeView.GLOBE_KEY));
    }

    @Test
    void nestingGoesDeeperRefusesLoopsAndDepthAndLeavesIntoTheOuterGlobe() {
        Host host = inside();
        BlockPos feet = host.player.blockPosition();
        // Globes are placed on the spawn spot's floor, which is always solid.
        String inner = feet.getX() + " " + feet.getY() + " " + feet.getZ();
        // A terrarium placed on the floor under the player's feet stands at the feet position, and
        // an empty-handed sneak-use dives into it.
        run("give worldsinglass:terrarium", "use " + feet.getX() + " " + (feet.getY() - 1) + " " + feet.getZ() + " up",
                "sneak on", "give minecraft:air");
        List<String> printed = run("use " + inner + " up", "tick 12");
        // Diving deeper awards deeper_still and records the outer globe's id as the first entry of
        // the OUTER_KEY list.
        assertEquals(1, lines(printed, "(worldsinglass:deeper_still)").size());
        int innerId = GlobeSpace.idAt(host.server, host.player.blockPosition());
        assertTrue(innerId >= 0 && innerId != globeId());
        ListTag outer = host.player.getPersistentData().getList(GlobeSpace.OUTER_KEY, Tag.TAG_COMPOUND);
        assertEquals(globeId(), outer.getCompound(0).getInt("Id"));
        // From inside the terrarium, using it again is refused.
        assertEquals(1, lines(run("use " + inner + " up", "tick 12"), "You are already inside that globe.").size());
        // Seven globes around the current one, and one more, would be nine deep.
        for (int i = 0; i < 6; i++) outer.add(new CompoundTag());
        // With the padded list, the terrarium is still refused as already entered, and a star
        // globe set at 5 100 5 in the pocket is refused for depth.
        assertEquals(1, lines(run("use " + inner + " up", "tick 12"), "You are already inside that globe.").size());
        Game.pocket().setBlock(new BlockPos(5, 100, 5), WorldsInGlassMod.globe(GlobeKind.STAR_GLOBE).get().defaultBlockState(), 3);
        assertEquals(1, lines(run("use 5 100 5 up", "tick 12"),
                "Globes cannot nest any deeper.").size());
        // Removing the padding leaves one outer entry, and leaving through the inner wall puts the
        // player back in the outer globe, with GLOBE_KEY naming it and OUTER_KEY removed.
        for (int i = 0; i < 6; i++) outer.remove(outer.size() - 1);
        BlockPos min = GlobeSpace.interiorMin(host.server, innerId);
        run("sneak off", "use " + (min.getX() - 1) + " " + (min.getY() + 8) + " " + (min.getZ() + 8) + " east", "tick 12");
        assertEquals(globeId(), GlobeSpace.idAt(host.server, host.player.blockPosition()));
        assertEquals(globeId(), host.player.getPersistentData().getCompound(GlobeView.GLOBE_KEY).getInt("Id"));
        assertFalse(host.player.getPersistentData().contains(GlobeSpace.OUTER_KEY));
        // A globe that stood unlinked gets its world on the way in, and the client, which already
        // holds the globe, learns of it at once.
        BlockPos plain = feet.offset(2, 0, 0);
        // setBlock gives a globe with no id; one tick lets the client get the block, and diving in
        // assigns an id that the client copy also shows.
        Game.pocket().setBlock(plain, WorldsInGlassMod.globe(GlobeKind.SNOW_GLOBE).get().defaultBlockState(), 3);
        run("tick 1", "sneak on", "use " + plain.getX() + " " + plain.getY() + " " + plain.getZ() + " up", "tick 12");
        int plainId = ((GlobeBlockEntity) Game.pocket().getBlockEntity(plain)).globeId();
        assertTrue(plainId >= 0);
        assertEquals(plainId, ((GlobeBlockEntity) host.mc.level.getBlockEntity(plain)).globeId());
    }

    @Test
    void aLeashedMobComesAlong() {
        Host host = Game.fresh();
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "tp 3 64 3");
        // The cow is spawned beside the player and leashed by entity id, and after the dive it is
        // in the pocket within 2 blocks of the player's box, still held by the player, and
        // plus_one is awarded.
        Mob cow = EntityType.COW.spawn(host.player.serverLevel(), new BlockPos(4, 64, 3), MobSpawnType.COMMAND);
        run("leash " + cow.getId(), "sneak on", "give minecraft:air", "use 0 64 0 up");
        List<String> printed = run("tick 12");
        assertEquals(1, lines(printed, "(worldsinglass:plus_one)").size());
        List<Mob> led = Game.pocket().getEntitiesOfClass(Mob.class, host.player.getBoundingBox().inflate(2.0),
                m -> m.getLeashHolder() == host.player);
        assertEquals(1, led.size());
    }

    @Test
    void fallingBelowTheGlobesPutsThePlayerBackOrOut() {
        Host host = inside();
        BlockPos spawn = host.player.blockPosition();
        // A fall to y 55 over the player's globe puts them back on the spawn block within 10
        // ticks, while the same fall at x -5000, before the first slot column, returns them to the
        // overworld.
        run("tp " + spawn.getX() + " 55 " + spawn.getZ(), "tick 10");
        assertEquals(spawn, host.player.blockPosition());
        run("tp -5000 55 0", "tick 10");
        assertEquals(Level.OVERWORLD, host.player.level().dimension());
    }

    @Test
    void dyingInsideKeepsTheInventoryAndWakesBesideTheGlobe() {
        Host host = inside();
        // Five emeralds and level 7 survive a death inside: no experience drop is printed, the
        // player wakes in the overworld within 3 blocks of the globe, and the pocket holds no
        // dropped items.
        run("gamemode survival", "give minecraft:emerald 5");
        host.player.experienceLevel = 7;
        List<String> printed = run("kill");
        assertEquals(1, lines(printed, "You woke up beside Snow Globe.").size());
        assertTrue(lines(printed, "experience dropped").isEmpty());
        assertEquals(5, host.player.getInventory().countItem(Items.EMERALD));
        assertEquals(7, host.player.experienceLevel);
        assertEquals(Level.OVERWORLD, host.player.level().dimension());
        assertTrue(host.player.distanceToSqr(0.5, 64, 0.5) < 3 * 3);
        assertTrue(Game.pocket().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(-1000, 0, -1000, 1000, 384, 1000)).isEmpty());
        // With keepInventory the game keeps them itself, and the mod takes no snapshot.
        inside();
        run("gamemode survival", "gamerule keepInventory true", "give minecraft:emerald 2", "kill");
        assertEquals(2, Game.host().player.getInventory().countItem(Items.EMERALD));
        assertFalse(Game.host().player.getPersistentData().contains("worldsinglass:kept"));
    }

    @Test
    void activeGlobesTickSendFramesAndMeltTheirSnow() {
        Host host = Game.fresh();
        // Standing near the globe without entering for 40 ticks gives the client copy an entity
        // frame listing a snow golem and a fox, and leaves chunk tickets in the pocket level.
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "tp 3 64 3", "tick 40");
        ListTag frame = ((GlobeBlockEntity) clientBe(0, 64, 0)).takeEntityUpdate();
        assertNotNull(frame);
        assertTrue(frame.toString().contains("minecraft:snow_golem") && frame.toString().contains("minecraft:fox"));
        assertFalse(host.server.getLevel(GlobeSpace.LEVEL).getChunkSource().tickets().isEmpty());
        // Four shakes wrap the season to winter, 0, and settle snow.
        run("use 0 64 0 up 64.9", "use 0 64 0 up 64.9", "use 0 64 0 up 64.9", "use 0 64 0 up 64.9");
        assertFalse(GlobeSavedData.get(host.server).settledSnow(globeId()).isEmpty());
        // Thawed snow melts within 1040 ticks, then each of up to two more layers within 800.
        run("use 0 64 0 up 64.9", "tick 2800");
        assertTrue(GlobeSavedData.get(host.server).settledSnow(globeId()).isEmpty());
    }

    @Test
    void insideThePlayerGetsTheViewEveryHundredTicksAndThePlayersEveryFour() {
        inside();
        // 100 ticks must bring exactly one more outside_view and 100 / 4 = 25 more
        // outside_players.
        long views = payloads("outside_view");
        long players = payloads("outside_players");
        run("tick 100");
        assertEquals(views + 1, payloads("outside_view"));
        assertEquals(players + 25, payloads("outside_players"));
    }

    @Test
    void theNineAdvancementsAreAwardedOnceEach() {
        Host host = Game.fresh();
        // Each name is awarded twice and must print its line once, and an unknown name prints
        // nothing.
        for (String name : List.of("shake", "eye_of_the_storm", "four_seasons", "step_inside", "deeper_still",
                "plus_one", "knock_knock", "ship_shape", "something_fishy")) {
            int before = Trace.lines().size();
            GlobeAdvancements.award(host.player, name);
            GlobeAdvancements.award(host.player, name);
            assertEquals(1, lines(Trace.lines().subList(before, Trace.lines().size()), "(worldsinglass:" + name + ")").size(), name);
        }
        int before = Trace.lines().size();
        GlobeAdvancements.award(host.player, "no_such_advancement");
        assertEquals(before, Trace.lines().size());
    }
}
