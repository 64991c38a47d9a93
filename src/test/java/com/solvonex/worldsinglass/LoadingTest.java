/*
 * Checks, on a freshly started host, that loading the mod registers its blocks, items, block
 * entity types, data component, creative tab, recipe serializer, network payloads, commands and
 * pocket level, and writes the client config into the game folder. A second test checks the order
 * in which the creative tab lists its items. Both tests query the vanilla and NeoForge registries
 * directly.
 */
package com.solvonex.worldsinglass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.tree.CommandNode;

import host.Host;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** Jobs (load) and (tab): what the host's loader registers from the mod. */
class LoadingTest {
    /**
     * Builds a location in the mod's namespace, so lookups use the same ids the mod registers
     * under.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(WorldsInGlassMod.MODID, path);
    }

    @Test
    void loadRegistersTheModsContent() {
        Host host = Game.fresh();
        // Every globe kind must be registered under its own name, both as a GlobeBlock and as a
        // GlobeItem.
        for (GlobeKind kind : GlobeKind.values()) {
            assertTrue(BuiltInRegistries.BLOCK.get(id(kind.getName())) instanceof GlobeBlock);
            assertTrue(BuiltInRegistries.ITEM.get(id(kind.getName())) instanceof GlobeItem);
        }
        for (String block : List.of("globe_wall", "globe_turntable", "globe_shelf")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(block)), block);
        }
        for (String item : List.of("glassblower_pipe", "glass_bulb", "handbook", "globe_shelf", "globe_turntable")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(id(item)), item);
        }
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("snow_globe")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("globe_shelf")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("globe")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(id("globes")));
        assertNotNull(BuiltInRegistries.RECIPE_SERIALIZER.get(id("twin_globe")));
        // A stack of the PIPE item is damageable, with a maximum damage of 64.
        assertEquals(64, new ItemStack(WorldsInGlassMod.PIPE.get()).getMaxDamage());
        // The client config is loaded from, and written to, the game folder.
        assertTrue(WorldsInGlassConfig.SPEC.isLoaded());
        assertTrue(java.nio.file.Files.exists(host.gameDir.resolve("config/worldsinglass-client.toml")));
        for (String payload : List.of("import_held", "outside_view", "outside_players", "globe_event")) {
            // Each named payload must be registered with the protocol version string "1".
            assertEquals("1", NetworkRegistry.payloads().get(id(payload)).version(), payload);
        }
        // The globe command's root node must carry each of these subcommands.
        CommandNode<CommandSourceStack> globe = host.server.getCommands().getDispatcher().getRoot().getChild("globe");
        for (String sub : List.of("import", "size", "debug", "showcase")) {
            assertNotNull(globe.getChild(sub), sub);
        }
        assertNotNull(host.server.getLevel(GlobeSpace.LEVEL));
    }

    @Test
    void tabListsGlobesInEnumOrderThenTools() {
        Game.fresh();
        // Keeps only the tab's item lines and strips everything up to the namespace, leaving bare
        // item paths to compare in order.
        List<String> listed = Game.lines(Game.run("tab worldsinglass:globes"), "tab item ").stream()
                .map(line -> line.substring("tab item worldsinglass:".length())).toList();
        assertEquals(List.of("snow_globe", "terrarium", "storm_globe", "ship_bottle", "desert_globe", "aquarium",
                "star_globe", "nether_jar", "glassblower_pipe", "glass_bulb", "globe_shelf", "globe_turntable", "handbook"), listed);
    }
}
