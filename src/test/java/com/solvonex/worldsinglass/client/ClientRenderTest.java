/*
 * Drives a scripted game through Game.run commands and checks the mod's renderers by the per-type
 * vertex counts that the render command prints, which drawn parses into a map. Six of the eight
 * tests start from Game.fresh, place globes with give and use, advance time with tick and compare
 * counts taken before and after a change. The other two call GlobeRenderer.insideLight,
 * MiniatureLayout and GlobeRenderer.Look directly with fixed numbers. plate instead renders one
 * client block entity into its own buffers to read where the last name-plate vertex lands.
 */
package com.solvonex.worldsinglass.client;

import static com.solvonex.worldsinglass.Game.lines;
import static com.solvonex.worldsinglass.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.solvonex.worldsinglass.Game;
import com.solvonex.worldsinglass.GlobeBlockEntity;
import com.solvonex.worldsinglass.GlobeKind;
import com.solvonex.worldsinglass.GlobeSnapshot;
import com.solvonex.worldsinglass.GlobeSpace;
import com.solvonex.worldsinglass.MiniatureLayout;

import host.Host;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Job (render): globes, globe items and shelved globes drawn through the mod's renderers. */
class ClientRenderTest {
    /** The vertices a render line drew, per render type. */
    static Map<String, Integer> drawn(List<String> printed) {
        // Only lines shaped like "render: <type> <count> vertices" are counted, and substring(8)
        // drops the "render: " prefix, so "render: entity_solid 96 vertices" maps entity_solid to
        // 96. A later line for the same type replaces the earlier one, and a type with no line is
        // simply absent, which the tests read through get as null or through getOrDefault as 0.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String line : printed) {
            if (line.startsWith("render: ") && line.endsWith(" vertices")) {
                String[] parts = line.substring(8).split(" ");
                counts.put(parts[0], Integer.parseInt(parts[1]));
            }
        }
        return counts;
    }

    /**
     * The counts depend on where the player stands at the time, so earlier tp commands change the
     * result.
     */
    static Map<String, Integer> render(int x, int y, int z) {
        return drawn(run("render " + x + " " + y + " " + z));
    }

    @Test
    void everyKindDrawsItsMiniatureAndItsWeatherAndRoundOnesTheirGlass() {
        Game.fresh();
        // Each kind is used on the top face of (2 * ordinal, 63, 4), which puts the globes two
        // blocks apart at y 64, where render later looks.
        for (GlobeKind kind : GlobeKind.values()) run("give worldsinglass:" + kind.getName(), "use " + 2 * kind.ordinal() + " 63 4 up");
        run("tp 7 64 0", "tick 4");
        for (GlobeKind kind : GlobeKind.values()) {
            Map<String, Integer> counts = render(2 * kind.ordinal(), 64, 4);
            assertTrue(counts.getOrDefault("entity_solid", 0) > 0, kind.getName());
            // Terrarium and ship bottle must draw no entity_translucent vertices at all, and every
            // other kind must draw some.
            boolean weather = kind != GlobeKind.TERRARIUM && kind != GlobeKind.SHIP_BOTTLE;
            assertEquals(weather, counts.getOrDefault("entity_translucent", 0) > 0, kind.getName());
        }
        List<String> frame = lines(run("frame"), "frame stage AFTER_TRANSLUCENT_BLOCKS");
        assertTrue(frame.get(0).contains("worldsinglass:globe_glass"));
    }

    @Test
    void aNamedGlobeDrawsItsPlateAndText() {
        Game.fresh();
        run("give worldsinglass:ship_bottle", "use 0 63 4 up", "tick 1");
        Map<String, Integer> plain = render(0, 64, 4);
        run("give minecraft:name_tag", "name Frost", "use 0 64 4 up");
        Map<String, Integer> named = render(0, 64, 4);
        // Naming adds exactly 24 translucent vertices for the plate, and all text types together
        // must total 20, that is five letters of "Frost" at four vertices each.
        assertEquals(plain.getOrDefault("entity_translucent", 0) + 24, named.get("entity_translucent"));
        assertEquals(5 * 4, named.entrySet().stream().filter(e -> e.getKey().contains("text")).mapToInt(Map.Entry::getValue).sum());
    }

    @Test
    void aShakenStormGlobeFlashesAndFarAwayTheDetailDrops() {
        Game.fresh();
        run("give worldsinglass:storm_globe", "use 0 63 4 up", "tp 2 64 2", "tick 4");
        Map<String, Integer> calm = render(0, 64, 4);
        // The extra hit height 64.9 makes this use the shake, and the storm globe's translucent
        // count must then rise above the calm count.
        run("use 0 64 4 up 64.9");
        assertTrue(render(0, 64, 4).get("entity_translucent") > calm.get("entity_translucent"));
        // After 80 ticks the flash must be over, so the translucent count has to return exactly to
        // the calm value.
        run("tick 80");
        Map<String, Integer> settled = render(0, 64, 4);
        assertEquals(calm.get("entity_translucent"), settled.get("entity_translucent"));
        // The cod, known to the client from the globe's entity frame, are drawn close up only.
        assertTrue(settled.get("entity_cutout_no_cull") > 0);
        // From (50, 64, 4) the globe is 50 blocks away, and then both the translucent and the
        // cutout entries must be missing.
        run("tp 50 64 4");
        Map<String, Integer> far = render(0, 64, 4);
        assertNull(far.get("entity_translucent"));
        assertNull(far.get("entity_cutout_no_cull"));
    }

    @Test
    void aSpinningGlobeTurnsFromOneTickToTheNext() {
        Host host = Game.fresh();
        // The block at (2, 63, 4) is broken and replaced by a turntable, so the second terrarium
        // sits on it at (2, 64, 4), while the first one at x 0 has none.
        run("give worldsinglass:terrarium", "use 0 63 4 up", "break 2 63 4", "give worldsinglass:globe_turntable",
                "use 2 62 4 up", "give worldsinglass:terrarium", "use 2 63 4 up");
        for (int x : new int[] {0, 2}) run("give minecraft:name_tag", "name Moss", "use " + x + " 64 4 up");
        // Each plate call fills brand-new buffers, so the vectors kept here do not change
        // afterwards. After one tick the still globe's vertex must be identical and the spinning
        // one's must move.
        Vector3f still = plate(host, 0), spinning = plate(host, 2);
        run("tick 1");
        assertEquals(still, plate(host, 0));
        assertNotEquals(spinning, plate(host, 2));
    }

    /** The last vertex of the name plate, drawn into a recording buffer. */
    private static Vector3f plate(Host host, int x) {
        // Each render type gets its own recording buffer the first time it is asked for, so plate
        // vertices are not mixed with other types.
        Map<RenderType, BufferBuilder> buffers = new HashMap<>();
        MultiBufferSource source = type -> buffers.computeIfAbsent(type, t -> new BufferBuilder(new ByteBufferBuilder(256), t.mode(), t.format()));
        // Partial tick 0 and an identity PoseStack mean the vertex position comes only from the
        // renderer's own transforms.
        Minecraft.getInstance().getBlockEntityRenderDispatcher().render(Game.clientBe(x, 64, 4), 0.0F, new PoseStack(), source);
        // orElseThrow fails the test if the renderer never asked for an entity_translucent buffer.
        return buffers.entrySet().stream().filter(e -> e.getKey().toString().contains("entity_translucent"))
                .findFirst().orElseThrow().getValue().lastVertex();
    }

    @Test
    void globeItemsDrawTheirWorldAndShelvesDrawTwoGlobes() {
        Game.fresh();
        // A star globe fresh from give must draw no entity_solid vertices. Only the stack found
        // below by its GLOBE_DATA component, after the placed globe is broken in survival, is
        // expected to draw its world.
        assertTrue(drawn(run("give worldsinglass:star_globe", "render hand gui")).get("entity_solid") == null);
        run("use 0 63 4 up", "gamemode survival", "break 0 64 4");
        var items = Game.host().player.getInventory().items;
        Game.host().player.getInventory().selected = items.indexOf(items.stream()
                .filter(s -> s.has(com.solvonex.worldsinglass.WorldsInGlassMod.GLOBE_DATA.get())).findFirst().orElseThrow());
        run("tick 1");
        Map<String, Integer> held = drawn(run("render hand gui"));
        assertTrue(held.get("entity_solid") > 0);
        assertTrue(held.get("worldsinglass:globe_glass") > 0);
        // The aquarium goes onto the shelf at (3, 64, 3) through a north-facing use at height
        // 64.5, and its entity_cutout count is the baseline for one globe.
        run("give worldsinglass:globe_shelf", "use 3 63 3 up", "give worldsinglass:aquarium", "use 3 64 3 north 64.5");
        int one = render(3, 64, 3).get("entity_cutout");
        run("give worldsinglass:desert_globe");
        // The desert globe is used with an explicit hit at x 3.8 on the shelf's north face, and
        // flush runs before the render, which must now count more entity_cutout vertices.
        host.Console.useOn(Game.host().player, Game.host().player.level(), new net.minecraft.world.phys.BlockHitResult(
                new net.minecraft.world.phys.Vec3(3.8, 64.5, 3.0), net.minecraft.core.Direction.NORTH, new BlockPos(3, 64, 3), false));
        Game.host().flush();
        assertTrue(render(3, 64, 3).get("entity_cutout") > one);
    }

    @Test
    void insideLightCapsSkyLightByPhaseExceptInJarsAndAquariums() {
        // LightTexture.pack takes block light then sky light. The jar and the aquarium keep full
        // light, star globe phase 0 caps sky at 4, snow globe phase 1 at 10, desert globe phase 3
        // at 11, and snow globe phase 0 is left full. Block light 3 survives in every case.
        int full = LightTexture.pack(3, 15);
        assertEquals(full, GlobeRenderer.insideLight(GlobeKind.NETHER_JAR, 2, full));
        assertEquals(full, GlobeRenderer.insideLight(GlobeKind.AQUARIUM, 2, full));
        assertEquals(LightTexture.pack(3, 4), GlobeRenderer.insideLight(GlobeKind.STAR_GLOBE, 0, full));
        assertEquals(LightTexture.pack(3, 10), GlobeRenderer.insideLight(GlobeKind.SNOW_GLOBE, 1, full));
        assertEquals(LightTexture.pack(3, 11), GlobeRenderer.insideLight(GlobeKind.DESERT_GLOBE, 3, full));
        assertEquals(full, GlobeRenderer.insideLight(GlobeKind.SNOW_GLOBE, 0, full));
    }

    @Test
    void layoutsAndLooksFollowKindSizeAndTag() {
        assertEquals(0.264375f / 8.9f, MiniatureLayout.of(GlobeKind.SNOW_GLOBE, null).cell(), 1e-6);
        assertEquals(0.0375f, MiniatureLayout.of(GlobeKind.SHIP_BOTTLE, null).cell(), 1e-6);
        assertEquals(0.0, MiniatureLayout.of(GlobeKind.AQUARIUM, null).pivot().y);
        assertEquals(0.275f / 6.4f, MiniatureLayout.of(GlobeKind.NETHER_JAR, null).cell(), 1e-6);
        // This builds a 32-cube snapshot with a one-entry stone palette and 32 * 32 * 32 = 32768
        // bytes, one per cell.
        CompoundTag tag = new CompoundTag();
        tag.putInt("Size", 32);
        tag.put("Palette", new net.minecraft.nbt.ListTag());
        ((net.minecraft.nbt.ListTag) tag.get("Palette")).add(net.minecraft.nbt.NbtUtils.writeBlockState(
                net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()));
        tag.putByteArray("Bytes", new byte[32 * 32 * 32]);
        GlobeSnapshot big = GlobeSnapshot.fromTag(tag);
        // For this snapshot the cell is the kind's span over 32, which is 0.6 for the ship bottle
        // and 0.625 for the terrarium.
        assertEquals(0.6f / 32, MiniatureLayout.compute(GlobeKind.SHIP_BOTTLE, big).cell(), 1e-6);
        assertEquals(0.625f / 32, MiniatureLayout.compute(GlobeKind.TERRARIUM, big).cell(), 1e-6);
        // 26.666 is 1 / 0.0375, the inverse of the ship bottle's cell with no snapshot.
        assertEquals(26.666, MiniatureLayout.of(GlobeKind.SHIP_BOTTLE, null).worldToSpace(1), 1e-2);
        CompoundTag look = new CompoundTag();
        look.putInt("Phase", 2);
        look.putInt("Season", 3);
        // Look.of reads the Phase and Season ints, and a tag without them must give Look.DEFAULT.
        assertEquals(new GlobeRenderer.Look(2, 3), GlobeRenderer.Look.of(look));
        assertEquals(GlobeRenderer.Look.DEFAULT, GlobeRenderer.Look.of(new CompoundTag()));
    }

    @Test
    void aNewSnapshotReleasesTheOldOnesBakedMeshes() {
        Host host = Game.fresh();
        run("give worldsinglass:snow_globe", "use 0 63 4 up", "tick 1");
        // This first render is what fills the snapshot's clientCache with a MiniatureCache.
        render(0, 64, 4);
        GlobeSnapshot old = ((GlobeBlockEntity) Game.clientBe(0, 64, 4)).getSnapshot();
        assertTrue(old.clientCache instanceof MiniatureCache);
        // Resizing the globe's space to 24 on the server and waiting 20 ticks must hand the client
        // a new snapshot, and the next render must null out the old snapshot's cache.
        GlobeSpace.resize(host.server, ((GlobeBlockEntity) Game.be(0, 64, 4)).globeId(), 24);
        run("tick 20");
        assertNotEquals(old, ((GlobeBlockEntity) Game.clientBe(0, 64, 4)).getSnapshot());
        render(0, 64, 4);
        assertNull(old.clientCache);
    }
}
