package com.solvonex.worldsinglass;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * In-engine tests for globes.
 */
@GameTestHolder("worldsinglass") // registration namespace: the mod id
@PrefixGameTestTemplate(false) // template names are used as given, without a class-name prefix
public final class GlobeGameTests {
    private GlobeGameTests() {}

    /** Every globe kind gets a world, with a snapshot and a non-empty starter scene when the globe level exists. */
    @GameTest(template = "empty")
    public static void globeGetsItsWorld(GameTestHelper helper) {
        // The snapshot and scene checks need the globe level; without it only the ID is checked.
        boolean hasGlobeLevel = helper.getLevel().getServer().getLevel(GlobeSpace.LEVEL) != null;
        // Each kind reuses the same position. setBlock replaces the previous globe, so every kind
        // starts unlinked.
        for (GlobeKind kind : GlobeKind.values()) {
            var pos = new BlockPos(1, 1, 1);
            helper.setBlock(pos, WorldsInGlassMod.globe(kind).get().defaultBlockState());
            GlobeBlockEntity globe = helper.getBlockEntity(pos);
            // Passing true also builds the kind's generated starter scene.
            int id = globe.ensureGlobe(helper.getLevel().getServer(), true);
            helper.assertTrue(id >= 0, "a " + kind.getName() + " got no world");
            if (hasGlobeLevel) {
                helper.assertTrue(GlobeSavedData.get(helper.getLevel().getServer()).get(id) != null,
                        "a " + kind.getName() + " has no snapshot");
                helper.assertFalse(GlobeSpace.isEmpty(helper.getLevel().getServer(), id),
                        "a " + kind.getName() + "'s starter scene is empty");
            }
        }
        // Reached only when no assertion for any kind has failed.
        helper.succeed();
    }

}
