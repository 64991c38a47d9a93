/*
 * Enters globes on a client-backed host and reads what a frame draws and which particles and
 * sounds play. It also rewrites the client config file to see lightning rarity, weather inside and
 * thunder outside take effect. The config helper reloads settings mid-test, and the after-each
 * hook resets them to 3, 1.0 and true so one test's settings do not reach the next.
 */
package com.solvonex.worldsinglass.client;

import static com.solvonex.worldsinglass.Game.lines;
import static com.solvonex.worldsinglass.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvonex.worldsinglass.Game;
import com.solvonex.worldsinglass.GlobeKind;
import com.solvonex.worldsinglass.WorldsInGlassConfig;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs (sky) and (config): what the client shows and plays inside a globe, and the settings that change it. */
class ClientInsideTest {
    /**
     * Places the globe at 0 64 0 and sneak-uses it with an empty hand from 3 64 3. The twelve
     * ticks let the entry finish.
     */
    static Host enter(GlobeKind kind) {
        Host host = Game.fresh();
        run("give worldsinglass:" + kind.getName(), "use 0 63 0 up", "tp 3 64 3", "sneak on", "give minecraft:air",
                "use 0 64 0 up", "tick 12", "sneak off");
        return host;
    }

    /** Writes the client config file and has the host load it again, as on the next start. */
    static void config(int lightningRarity, double weatherInside, boolean thunderOutside) throws IOException {
        Host host = Game.host();
        Files.writeString(host.gameDir.resolve("config/worldsinglass-client.toml"), "lightningRarity = " + lightningRarity
                + "\nweatherInside = " + weatherInside + "\nthunderOutside = " + thunderOutside + "\n");
        // The written values take effect through this reload of the game folder's configs.
        host.loader.loadConfigs(host.gameDir);
    }

    @AfterEach
    void defaults() throws IOException {
        config(3, 1.0, true);
    }

    @Test
    void theDomeAndFogFollowTheGlobesPhaseAndStarGlobesGetTheirDome() {
        for (GlobeKind kind : new GlobeKind[] {GlobeKind.DESERT_GLOBE, GlobeKind.SNOW_GLOBE, GlobeKind.STAR_GLOBE}) {
            enter(kind);
            List<String> frame = run("tick 40", "frame");
            // The fog colour, then the room's sky light: stained warm at the desert's dusk, cool under the stars, left alone by day.
            String[] expected = switch (kind) {
                case DESERT_GLOBE -> new String[] {"1.000 0.550 0.280", "block 0 sky 15: 0.683 0.552 0.484"};
                case STAR_GLOBE -> new String[] {"0.060 0.090 0.220", "block 0 sky 15: 0.161 0.174 0.251"};
                default -> new String[] {"0.740 0.860 1.000", "block 0 sky 15: 1.000 1.000 1.000"};
            };
            String fog = lines(frame, "frame fog colour").get(0);
            assertTrue(fog.contains(expected[0]), fog);
            String lightmap = lines(frame, "frame lightmap").get(0);
            assertTrue(lightmap.contains(expected[1]), lightmap);
            // Every kind draws its sky with the globe's sky pass and one solid entity draw after
            // cutout blocks. Only the star globe adds a translucent draw.
            assertEquals(1, lines(frame, "frame sky worldsinglass:globe: position_color").size());
            assertEquals(1, lines(frame, "frame stage AFTER_CUTOUT_BLOCKS: entity_solid").size());
            assertEquals(kind == GlobeKind.STAR_GLOBE, lines(frame, "AFTER_TRANSLUCENT_BLOCKS: position_color").size() == 1);
        }
        // daylight takes a kind and a phase index: the snow globe at 1 gives 0.68, the star globe
        // at 0 gives 0.22, and the nether jar at 2 gives full light.
        assertEquals(0.68F, GlobeSky.daylight(GlobeKind.SNOW_GLOBE, 1));
        assertEquals(0.22F, GlobeSky.daylight(GlobeKind.STAR_GLOBE, 0));
        assertEquals(1.0F, GlobeSky.daylight(GlobeKind.NETHER_JAR, 2));
    }

    @Test
    void divingZoomsAndWhitensAndShakesAndKnocksRollTheCamera() {
        Game.fresh();
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "tp 3 64 3", "sneak on", "give minecraft:air", "use 0 64 0 up", "tick 8");
        List<String> diving = run("frame");
        // While diving, the third word of the fov line, with its comma removed, is below 70.
        assertTrue(Double.parseDouble(lines(diving, "frame fov").get(0).split(" ")[2].replace(",", "")) < 70.0);
        // A fill starting at the screen corner shows at 8 and 12 ticks and is gone 20 ticks later.
        assertEquals(1, lines(diving, "fill 0 0 ").size());
        List<String> arrived = run("tick 4", "frame");
        assertEquals(1, lines(arrived, "fill 0 0 ").size());
        assertTrue(lines(run("tick 20", "frame"), "fill 0 0 ").isEmpty());
        // The camera has no roll until a knock. After the knock, the fov line no longer ends in
        // roll 0.00.
        assertTrue(lines(run("frame"), "roll 0.00").size() == 1);
        List<String> knocked = run("/globe debug knock", "tick 1", "frame");
        assertFalse(lines(knocked, "frame fov").get(0).endsWith("roll 0.00"));
        // Shaking must print more than 20 particles beyond what a one-tick run already prints.
        int before = lines(com.solvonex.worldsinglass.Game.run("tick 1"), "particle").size();
        List<String> shaken = run("/globe debug shake", "tick 5");
        assertTrue(lines(shaken, "particle").size() > before + 20);
    }

    @Test
    void weatherFallsPerKindAndTheConfigTurnsItAndLightningDown() throws IOException {
        // Pairs each kind with the weather particle it must emit within 20 ticks of entering.
        String[][] expected = {{"snow_globe", "snowflake"}, {"terrarium", "spore_blossom_air"}, {"desert_globe", "dust"},
                {"nether_jar", "ash"}, {"storm_globe", "falling_water"}};
        for (String[] kind : expected) {
            enter(GlobeKind.valueOf(kind[0].toUpperCase()));
            assertFalse(lines(run("tick 20"), "particle minecraft:" + kind[1]).isEmpty(), kind[0]);
        }
        // Setting weatherInside to 0 stops the storm globe's falling water.
        config(3, 0.0, true);
        enter(GlobeKind.STORM_GLOBE);
        assertTrue(lines(run("tick 20"), "particle minecraft:falling_water").isEmpty());
        // Rarity 1 brings client thunder within 120 ticks, and rarity 0 brings none.
        config(1, 1.0, true);
        assertFalse(lines(run("tick 120"), "[client] sound minecraft:entity.lightning_bolt.thunder").isEmpty());
        config(0, 1.0, true);
        assertTrue(lines(run("tick 120"), "[client] sound minecraft:entity.lightning_bolt.thunder").isEmpty());
        // With rarity 0 still in force, strikeStart gives Long.MIN_VALUE for tick 125.
        assertEquals(Long.MIN_VALUE, GlobeRenderer.strikeStart(125, 99L));
    }

    @Test
    void thunderOutsideCanBeTurnedOffAndTheConfigScreenIsRegistered() throws IOException {
        Game.fresh();
        run("give worldsinglass:storm_globe", "use 0 63 0 up");
        config(3, 1.0, false);
        assertFalse(WorldsInGlassConfig.thunderOutside());
        // With thunderOutside off, hitting the storm globe plays the glass hit sound and no
        // thunder.
        List<String> knock = run("hit 0 64 0");
        assertEquals(1, lines(knock, "block.glass.hit").size());
        assertTrue(lines(knock, "thunder").isEmpty());
        // The registered config screen shows the file's three current values.
        assertEquals(List.of("screen: worldsinglass configuration; worldsinglass-client.toml: lightningRarity = 3,"
                + " weatherInside = 1.0, thunderOutside = false"), lines(run("config"), "screen:"));
    }

    @Test
    void strikesComeOnTheirScheduleAtTheConfiguredRarity() throws IOException {
        Game.fresh();
        config(1, 1.0, true);
        // With rarity 1 every 50-tick slot strikes once, at a tick of the slot's first 40.
        for (long slot = 0; slot < 5; slot++) {
            // Tick slot*50+45 falls after the strike window but in the same slot, so it must give
            // the same start as the slot's first tick. For example, slot 2 covers ticks 100 to
            // 149, and its strike starts between 100 and 139.
            long start = GlobeRenderer.strikeStart(slot * 50 + 45, 7L);
            assertTrue(start >= slot * 50 && start < slot * 50 + 40);
            assertEquals(start, GlobeRenderer.strikeStart(slot * 50, 7L));
        }
        assertEquals(1, WorldsInGlassConfig.lightningRarity());
        assertEquals(1.0, WorldsInGlassConfig.weatherInside());
    }
}
