// Part of the host that stands in for the game-test runner: each @GameTest method of the @GameTestHolder classes, in its template.
package host;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

final class GameTests {
    private GameTests() {}

    /** Runs every test in its own template, placed in a row away from spawn, and prints each result. */
    static void run(Host host) {
        ServerLevel level = host.server.overworld();
        int placed = 0;
        for (ModLoader.LoadedMod mod : host.loader.mods()) {
            for (Class<?> holder : mod.annotated()) {
                GameTestHolder namespace = holder.getAnnotation(GameTestHolder.class);
                if (namespace == null) continue;
                PrefixGameTestTemplate prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
                for (Method method : holder.getMethods()) {
                    GameTest test = method.getAnnotation(GameTest.class);
                    if (test == null) continue;
                    String name = (prefix == null || prefix.value() ? holder.getSimpleName().toLowerCase() + "." : "") + test.template();
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.value(), name);
                    BlockPos origin = new BlockPos(1000 + 32 * placed++, 100, 1000);
                    StructureTemplate template = host.server.getStructureManager().get(id).orElse(null);
                    if (template == null) {
                        Trace.line("gametest " + method.getName() + ": FAILED, missing template " + id);
                        continue;
                    }
                    level.setBlock(origin.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                    template.placeInWorld(level, origin, origin, new StructurePlaceSettings(), level.random, Block.UPDATE_CLIENTS);
                    GameTestHelper helper = new GameTestHelper(level, origin);
                    try {
                        // The test method runs once with no ticks after it, so success is judged
                        // at once; the game's runner keeps ticking the level until the test
                        // succeeds or its timeout runs out, so a test that waits for later ticks
                        // reports never succeeded here.
                        method.invoke(null, helper);
                        Trace.line("gametest " + method.getName() + ": " + (helper.hasSucceeded() ? "passed" : "FAILED, never succeeded"));
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        Trace.line("gametest " + method.getName() + ": FAILED, " + e.getCause().getMessage());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
