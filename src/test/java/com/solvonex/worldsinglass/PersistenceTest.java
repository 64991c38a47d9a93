/*
 * Covers what must outlast a session or leave in a fixed form: the handbook screen, icon export
 * run in a separate game process, and globe state across a save and restart. It also covers the
 * built-in game test, reading and writing saved globe data including odd and legacy entries, and
 * which keys the globe block entity puts on disk and in client updates. Most tests drive a Game
 * host with text commands and read block entities through Game.be.
 */
package com.solvonex.worldsinglass;

import static com.solvonex.worldsinglass.Game.be;
import static com.solvonex.worldsinglass.Game.lines;
import static com.solvonex.worldsinglass.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Jobs (handbook), (icons), (persist) and (gametest), and the saved forms they rest on. */
class PersistenceTest {
    @Test
    void theHandbookOpensItsSixteenPages() {
        Game.fresh();
        // Using the handbook opens a 16-page book on its first page, and asking for the screen
        // afterwards still shows it open.
        List<String> printed = run("give worldsinglass:handbook", "use");
        assertEquals(1, lines(printed, "screen: book, 16 pages, page 1: Worlds in Glass.").size());
        assertEquals(1, lines(run("screen"), "screen: book, 16 pages").size());
    }

    @Test
    void startedToExportIconsTheTitleScreenWritesThemAndTheGameStops() throws Exception {
        Path dir = Files.createTempDirectory("icons");
        Files.writeString(dir.resolve("items.txt"), "worldsinglass:snow_globe\nminecraft:stone\n");
        // Starts the host in a new JVM on the test classpath. The export property points at a temp
        // folder listing two item ids, and the game folder sits inside that temp folder.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dworldsinglass.exportIcons=" + dir, "-cp", System.getProperty("java.class.path"), "host.Host",
                dir.resolve("game").toString()).redirectErrorStream(true).start();
        // Closing stdin leaves the child nothing to read. The 60-second wait fails the test if the
        // game does not stop on its own.
        game.getOutputStream().close();
        assertTrue(game.waitFor(60, TimeUnit.SECONDS));
        String out = new String(game.getInputStream().readAllBytes());
        assertTrue(out.contains("[IconExport] wrote 2 icons"), out);
        // The absence of a ready line means the game exits after exporting and never reaches
        // normal play.
        assertFalse(out.contains("ready:"));
        // Each id is written as a file named namespace_path.png, 128 pixels square.
        for (String name : List.of("worldsinglass_snow_globe.png", "minecraft_stone.png")) {
            var image = javax.imageio.ImageIO.read(dir.resolve(name).toFile());
            assertEquals(128, image.getWidth());
            assertEquals(128, image.getHeight());
        }
    }

    @Test
    void globesTheirSizesSeasonsNamesAndSnowSurviveASaveAndRestart() {
        Host host = Game.fresh();
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "give worldsinglass:terrarium", "use 2 63 0 up",
                "give minecraft:name_tag", "name Frost", "use 0 64 0 up 64.9",
                "use 0 64 0 up 64.9", "use 0 64 0 up 64.9", "use 0 64 0 up 64.9", "use 0 64 0 up 64.9");
        // After naming the snow globe and repeating the use at hit height 64.9, the test reads
        // both globes' ids to follow them through the restart.
        int snow = ((GlobeBlockEntity) be(0, 64, 0)).globeId(), cube = ((GlobeBlockEntity) be(2, 64, 0)).globeId();
        GlobeSpace.resize(host.server, cube, 32);
        run("tick 20");
        GlobeSavedData before = GlobeSavedData.get(host.server);
        // The snow schedule, snapshot and slot start are copied before the restart, because the
        // saved data and block entity are looked up again afterwards.
        Map<Long, Long> settled = Map.copyOf(before.settledSnow(snow));
        GlobeSnapshot snapshot = ((GlobeBlockEntity) be(0, 64, 0)).getSnapshot();
        int slot = before.slotStart(cube);
        // The player enters the resized cube before saving, so the restart must bring them back
        // inside it.
        run("tp 3 64 3", "sneak on", "give minecraft:air", "use 2 64 0 up", "tick 12", "sneak off", "save", "restart");
        GlobeSavedData after = GlobeSavedData.get(host.server);
        GlobeBlockEntity globe = be(0, 64, 0);
        assertEquals(snow, globe.globeId());
        assertEquals("Frost", globe.name().getString());
        assertEquals(snapshot, globe.getSnapshot());
        assertEquals(0, after.seasonOf(snow));
        assertEquals(settled, after.settledSnow(snow));
        assertEquals(32, after.sizeOf(cube));
        assertEquals(slot, after.slotStart(cube));
        assertEquals(cube, GlobeSpace.idAt(host.server, host.player.blockPosition()));
        BlockPos min = GlobeSpace.interiorMin(host.server, cube);
        // Using the interior wall one block below min x, facing east, leads out. The player
        // returns to the overworld at x 3.0.
        run("use " + (min.getX() - 1) + " " + (min.getY() + 8) + " " + (min.getZ() + 8) + " east", "tick 12");
        assertEquals(Level.OVERWORLD, host.player.level().dimension());
        assertEquals(3.0, host.player.getX(), 1e-6);
    }

    @Test
    void theGameTestPasses() {
        Game.fresh();
        assertEquals(List.of("gametest globeGetsItsWorld: passed"), lines(run("gametest"), "gametest "));
    }

    @Test
    void savedDataReadsLegacyAndOddSavesAndWritesWhatItReads() throws Exception {
        CompoundTag data = new CompoundTag();
        // NextId 3 with no slot data makes this a legacy save. The non-numeric size key and the
        // odd-length snow array are the odd entries.
        data.putInt("NextId", 3);
        CompoundTag sizes = new CompoundTag();
        sizes.putInt("1", 48);
        sizes.putInt("one", 96);
        data.put("Sizes", sizes);
        CompoundTag seasons = new CompoundTag();
        seasons.putInt("2", 3);
        data.put("Seasons", seasons);
        CompoundTag snow = new CompoundTag();
        snow.putLongArray("1", new long[] {5, 100, 7});
        data.put("SettledSnow", snow);
        Host host = Game.freshWithSavedGlobes(data);
        GlobeSavedData saved = GlobeSavedData.get(host.server);
        assertEquals(48, saved.sizeOf(1));
        assertEquals(3, saved.seasonOf(2));
        // Snow arrays are read as position and melt-time pairs, so the trailing unpaired 7 is
        // dropped.
        assertEquals(Map.of(5L, 100L), saved.settledSnow(1));
        // A legacy save hands out its first slot past the legacy lanes of its three globes.
        assertEquals(2, saved.idAt(130));
        // Allocating hands out id 3. After saving, NextId has moved to 4 and NextSlotX to one slot
        // width past the new slot's start.
        assertEquals(3, saved.allocateId(GlobeKind.AQUARIUM));
        assertEquals(4 * GlobeSavedData.LEGACY_SPACING, saved.slotStart(3));
        CompoundTag written = saved.save(new CompoundTag(), null);
        assertEquals(4, written.getInt("NextId"));
        assertEquals(4 * GlobeSavedData.LEGACY_SPACING + GlobeSavedData.SLOT_WIDTH, written.getInt("NextSlotX"));
        // Only the readable size key is written back, and the snow array keeps just its single
        // pair.
        assertTrue(written.getCompound("Sizes").contains("1") && !written.getCompound("Sizes").contains("one"));
        assertEquals(2, written.getCompound("SettledSnow").getLongArray("1").length);
    }

    @Test
    void theGlobeWritesItsDiskTagAndSendsTheSnapshotOnlyWhenItChanged() {
        Game.fresh();
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "give minecraft:name_tag", "name Frost", "use 0 64 0 up 64.9");
        GlobeBlockEntity globe = be(0, 64, 0);
        // The disk tag carries the globe id, the snapshot with its version, the phase, the season
        // and the custom name.
        CompoundTag disk = globe.saveWithoutMetadata(null);
        for (String key : List.of("GlobeId", "Snapshot", "SnapshotVersion", "Phase", "Season", "CustomName")) {
            assertTrue(disk.contains(key), key);
        }
        // Removing the component-held keys leaves the tag empty, as the test expects.
        globe.removeComponentsFromTag(disk);
        assertTrue(disk.isEmpty());
        run("tick 4");
        // The full update tag includes entity data.
        assertTrue(globe.getUpdateTag(null).contains("Entities"));
        // A regular update packet with an unchanged snapshot carries phase, name and entities but
        // no snapshot.
        CompoundTag quiet = ((ClientboundBlockEntityDataPacket) globe.getUpdatePacket()).getTag();
        assertFalse(quiet.contains("Snapshot"));
        assertTrue(quiet.contains("Phase") && quiet.contains("Name") && quiet.contains("Entities"));
        // A resize changes the snapshot, so the client receives it at size 24. Once it has been
        // sent, the following packet leaves it out again.
        GlobeSpace.resize(Game.host().server, globe.globeId(), 24);
        run("tick 20");
        assertEquals(24, ((GlobeBlockEntity) Game.clientBe(0, 64, 0)).getSnapshot().size());
        assertFalse(((ClientboundBlockEntityDataPacket) globe.getUpdatePacket()).getTag().contains("Snapshot"));
    }
}
