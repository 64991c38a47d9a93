/*
 * Tests globe interactions through console commands: releasing and catching fish with buckets,
 * crafting a twin, the wandering trader's scene globe, refusing a wither inside the pocket, and
 * the globe shelf. Most tests place globes with give/use lines and then read the pocket dimension
 * or the player's inventory. The id helper reads a placed globe's id from its block entity, for
 * use with GlobeSpace and GlobeSavedData.
 */
package com.solvonex.worldsinglass;

import static com.solvonex.worldsinglass.Game.lines;
import static com.solvonex.worldsinglass.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Console;
import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Jobs (fish), (twin), (trade), (wither) and (shelf). */
class CreaturesAndCraftingTest {
    /**
     * The box spans the full build height and a wide square, so every entity near the pocket
     * spaces is counted.
     */
    private static final AABB EVERYWHERE = new AABB(-10000, -64, -10000, 10000, 384, 10000);

    private static int id(int x, int y, int z) {
        return ((GlobeBlockEntity) Game.be(x, y, z)).globeId();
    }

    @Test
    void aFishBucketReleasesIntoTheGlobesWaterAndAWaterBucketCatchesOne() {
        Host host = Game.fresh();
        // The storm globe at 0, 64, 0 has water inside, while the snow globe at 2, 64, 0 has none;
        // later steps rely on this difference.
        run("give worldsinglass:storm_globe", "use 0 63 0 up", "give worldsinglass:snow_globe", "use 2 63 0 up", "gamemode survival");
        // The 16-wide interior box of the storm globe, used to count cod before and after.
        var box = GlobeSpace.spaceBox(GlobeSpace.interiorMin(host.server, id(0, 64, 0)), 16);
        int cod = Game.pocket().getEntitiesOfClass(Entity.class, box, e -> e.getType() == EntityType.COD).size();
        List<String> printed = run("give minecraft:cod_bucket", "use 0 64 0 up");
        assertEquals(1, lines(printed, "(worldsinglass:something_fishy)").size());
        List<Entity> fish = Game.pocket().getEntitiesOfClass(Entity.class, box, e -> e.getType() == EntityType.COD);
        assertEquals(cod + 1, fish.size());
        assertTrue(fish.stream().allMatch(Entity::isInWater));
        // In survival, releasing the fish turns the held bucket into a water bucket.
        assertTrue(host.player.getMainHandItem().is(Items.WATER_BUCKET));
        assertEquals(1, lines(run("give minecraft:cod_bucket", "use 2 64 0 up"), "This globe has no water for a fish.").size());
        // A refused release leaves the cod bucket in hand.
        assertTrue(host.player.getMainHandItem().is(Items.COD_BUCKET));
        run("give minecraft:water_bucket", "use 0 64 0 up");
        assertTrue(host.player.getMainHandItem().is(Items.COD_BUCKET));
        // The water bucket scoops one cod back out, so the count returns to the baseline.
        assertEquals(cod, Game.pocket().getEntitiesOfClass(Entity.class, box, e -> e.getType() == EntityType.COD).size());
        run("gamemode creative", "use 0 64 0 up");
        // In creative, a release still leaves the cod bucket in hand.
        assertTrue(host.player.getMainHandItem().is(Items.COD_BUCKET));
    }

    @Test
    void craftingATwinCopiesTheWorldAndKeepsTheFilledGlobe() {
        Host host = Game.fresh();
        // Breaking the placed globe in survival gives back a filled snow globe; an empty snow
        // globe and a pearl are added for the recipe.
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "gamemode survival", "break 0 64 0",
                "give worldsinglass:snow_globe", "give minecraft:ender_pearl");
        List<String> printed = run("craft worldsinglass:snow_globe worldsinglass:snow_globe minecraft:ender_pearl - - - - - -");
        // The filled snow globe comes back as the remainder.
        assertEquals(1, lines(printed, "remainders [1 worldsinglass:snow_globe]").size());
        List<ItemStack> filled = host.player.getInventory().items.stream()
                .filter(s -> s.has(WorldsInGlassMod.GLOBE_DATA.get())).toList();
        assertEquals(2, filled.size());
        // Both filled globes now carry equal globe data, so they point at the same world.
        assertEquals(filled.get(0).get(WorldsInGlassMod.GLOBE_DATA.get()), filled.get(1).get(WorldsInGlassMod.GLOBE_DATA.get()));
        assertEquals(0, host.player.getInventory().countItem(Items.ENDER_PEARL));
        // The kinds differ (snow globe and terrarium), so there is no result.
        assertEquals(1, lines(run("craft worldsinglass:snow_globe worldsinglass:terrarium minecraft:ender_pearl - - - - - -"),
                "craft: no result").size());
    }

    @Test
    void theWanderingTraderSellsASceneGlobeThatBuildsItsScene() {
        Host host = Game.fresh();
        List<String> offer = lines(run("trades"), "rare offer 0: ");
        assertEquals(1, offer.size());
        // The fourth space-separated token of the offer line is the emerald price.
        int emeralds = Integer.parseInt(offer.get(0).split(" ")[3]);
        assertTrue(emeralds >= 10 && emeralds <= 17);
        assertTrue(offer.get(0).contains("{Scene:1b}"));
        run("trades 0", "gamemode survival", "use 0 63 0 up");
        // Placing the bought globe in survival builds its scene, so the globe is not empty.
        assertFalse(GlobeSpace.isEmpty(host.server, id(0, 64, 0)));
    }

    @Test
    void aWitherNeverJoinsThePocketAndDropsWhatItWasBuiltFrom() throws Exception {
        Host host = InsideGlobesTest.inside();
        BlockPos at = host.player.blockPosition();
        // The last argument names the pocket dimension as the place to summon the wither.
        List<String> printed = run("summon minecraft:wither " + at.getX() + " " + at.getY() + " " + at.getZ() + " worldsinglass:globe");
        assertEquals(1, lines(printed, "did not join the world").size());
        assertEquals(1, lines(printed, "The glass will not hold a wither.").size());
        assertTrue(Game.pocket().getEntitiesOfClass(WitherBoss.class, EVERYWHERE).isEmpty());
        List<ItemEntity> parts = Game.pocket().getEntitiesOfClass(ItemEntity.class, EVERYWHERE);
        // The wither's building blocks, 3 skulls and 4 soul sand, drop where it would have stood.
        assertEquals(List.of("3 minecraft:wither_skeleton_skull", "4 minecraft:soul_sand"),
                parts.stream().map(e -> e.getItem().toString()).toList());
        // One saved in the pocket is removed silently when the world loads.
        parts.forEach(Entity::discard);
        run("save");
        // A wither entry is added by hand to the pocket level's saved Entities list, so the load
        // path can be tested.
        Path file = host.worldDir().resolve("levels/worldsinglass_globe.dat");
        CompoundTag level = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        WitherBoss wither = EntityType.WITHER.create(Game.overworld());
        wither.moveTo(at.getX(), at.getY(), at.getZ(), 0, 0);
        CompoundTag saved = new CompoundTag();
        wither.save(saved);
        level.getList("Entities", Tag.TAG_COMPOUND).add(saved);
        NbtIo.writeCompressed(level, file);
        // After the restart, nothing about a wither is printed, and neither the wither nor any
        // item is left in the pocket.
        printed = run("restart");
        assertTrue(lines(printed, "wither").isEmpty());
        assertTrue(Game.pocket().getEntitiesOfClass(Entity.class, EVERYWHERE,
                e -> e instanceof WitherBoss || e instanceof ItemEntity).isEmpty());
    }

    @Test
    void aShelfHoldsTwoGlobesGivesThemBackDropsThemAndKeepsTheirLookFresh() {
        Host host = Game.fresh();
        run("give worldsinglass:snow_globe", "use 0 63 0 up", "gamemode survival", "break 0 64 0",
                "give worldsinglass:globe_shelf", "use 3 63 3 up");
        // The shelf was placed on top of 3, 63, 3, so its block entity sits at 3, 64, 3.
        GlobeShelfBlockEntity shelf = Game.be(3, 64, 3);
        ItemStack world = host.player.getInventory().items.stream().filter(s -> s.has(WorldsInGlassMod.GLOBE_DATA.get())).findFirst().orElseThrow();
        // The filled globe is selected in the main hand, so the next use shelves it.
        host.player.getInventory().selected = host.player.getInventory().items.indexOf(world);
        // The shelf faces north, toward the player: its west half is slot 1, its east half slot 0.
        run("use 3 64 3 north 64.5");
        assertTrue(shelf.get(1).has(WorldsInGlassMod.GLOBE_DATA.get()));
        run("give worldsinglass:star_globe");
        BlockPos eastHalf = new BlockPos(3, 64, 3);
        var hit = new net.minecraft.world.phys.BlockHitResult(new net.minecraft.world.phys.Vec3(3.8, 64.5, 3.0),
                net.minecraft.core.Direction.NORTH, eastHalf, false);
        host.flush();
        // A hit at x=3.8 lands in the east half (slot 0), and the direct use call reports CONSUME.
        assertEquals(net.minecraft.world.InteractionResult.CONSUME, Console.useOn(host.player, host.player.level(), hit));
        assertTrue(shelf.get(0).is(WorldsInGlassMod.GLOBE_ITEMS.get(GlobeKind.STAR_GLOBE).get()));
        int globe = shelf.get(1).get(WorldsInGlassMod.GLOBE_DATA.get()).copyTag().getInt("GlobeId");
        // A new season and a resize to 24 change the globe's world. After 40 ticks, the shelved
        // copy's stored look must show both changes.
        GlobeSavedData.get(host.server).setSeason(globe, 2);
        GlobeSpace.resize(host.server, globe, 24);
        run("tick 40");
        CompoundTag look = shelf.get(1).get(WorldsInGlassMod.GLOBE_DATA.get()).copyTag();
        assertEquals(2, look.getInt("Season"));
        // The stored snapshot version matches the saved globe's current version, which shows the
        // refresh happened.
        assertEquals(GlobeSavedData.get(host.server).get(globe).version(), look.getLong("SnapshotVersion"));
        assertEquals(24, look.getCompound("Snapshot").getInt("Size"));
        // The client's copy of the shelf holds the same refreshed data.
        assertEquals(look, ((GlobeShelfBlockEntity) Game.clientBe(3, 64, 3)).get(1).get(WorldsInGlassMod.GLOBE_DATA.get()).copyTag());
        // Giving air empties the hand, so using the west half takes back slot 1.
        run("give minecraft:air", "use 3 64 3 north 64.5");
        assertTrue(host.player.getMainHandItem().has(WorldsInGlassMod.GLOBE_DATA.get()));
        assertTrue(shelf.get(1).isEmpty());
        // Breaking the shelf drops the star globe still on it, along with the shelf itself.
        List<String> printed = run("break 3 64 3");
        assertEquals(1, lines(printed, "picked up 1 worldsinglass:star_globe").size());
        assertEquals(1, lines(printed, "picked up 1 worldsinglass:globe_shelf").size());
    }
}
