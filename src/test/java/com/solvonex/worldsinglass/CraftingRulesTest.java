/*
 * Checks the TwinGlobeRecipe rules on 3×3 crafting inputs: which grids match, what the result
 * carries, and what stays behind. It also checks GlobeShelfBlock.slotAt against hit points for two
 * facings. The recipe is built directly, and each test calls Game.fresh() first.
 */
package com.solvonex.worldsinglass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The twin recipe's branches and the shelf's choice of slot. */
class CraftingRulesTest {
    private static final TwinGlobeRecipe RECIPE = new TwinGlobeRecipe(CraftingBookCategory.MISC);

    /**
     * Every stack carries Scene set to true, so a filled globe differs from an empty one only by
     * GlobeId 7.
     */
    private static ItemStack globe(GlobeKind kind, boolean filled) {
        ItemStack stack = new ItemStack(WorldsInGlassMod.GLOBE_ITEMS.get(kind).get());
        CompoundTag tag = new CompoundTag();
        if (filled) tag.putInt("GlobeId", 7);
        tag.putBoolean("Scene", true);
        stack.set(WorldsInGlassMod.GLOBE_DATA.get(), CustomData.of(tag));
        return stack;
    }

    /**
     * Cells fill the 3×3 grid in row order, and any missing cells are padded with EMPTY.
     */
    private static CraftingInput grid(ItemStack... items) {
        List<ItemStack> cells = new ArrayList<>(List.of(items));
        while (cells.size() < 9) cells.add(ItemStack.EMPTY);
        return CraftingInput.of(3, 3, cells);
    }

    @Test
    void theTwinNeedsOneFilledOneEmptyOfTheSameKindAndOnePearl() {
        Game.fresh();
        ItemStack pearl = new ItemStack(Items.ENDER_PEARL);
        // The grid reads: blank, empty aquarium, pearl, filled aquarium. The filled one is in cell
        // 3.
        CraftingInput good = grid(ItemStack.EMPTY, globe(GlobeKind.AQUARIUM, false), pearl, globe(GlobeKind.AQUARIUM, true));
        assertTrue(RECIPE.matches(good, null));
        ItemStack twin = RECIPE.assemble(good, null);
        // The twin carries the filled globe's id, 7.
        assertEquals(7, twin.get(WorldsInGlassMod.GLOBE_DATA.get()).copyTag().getInt("GlobeId"));
        var remaining = RECIPE.getRemainingItems(good);
        // The filled globe stays behind in cell 3, while the empty globe and the pearl are used
        // up.
        assertTrue(remaining.get(3).has(WorldsInGlassMod.GLOBE_DATA.get()));
        assertTrue(remaining.get(1).isEmpty() && remaining.get(2).isEmpty());
        // The failing grids are: mixed kinds, two pearls, no pearl, two filled globes, two empty
        // globes, and an extra emerald.
        for (CraftingInput bad : List.of(
                grid(globe(GlobeKind.AQUARIUM, false), pearl, globe(GlobeKind.TERRARIUM, true)),
                grid(globe(GlobeKind.AQUARIUM, false), pearl, pearl, globe(GlobeKind.AQUARIUM, true)),
                grid(globe(GlobeKind.AQUARIUM, false), globe(GlobeKind.AQUARIUM, true)),
                grid(globe(GlobeKind.AQUARIUM, true), pearl, globe(GlobeKind.AQUARIUM, true)),
                grid(globe(GlobeKind.AQUARIUM, false), pearl, globe(GlobeKind.AQUARIUM, false)),
                grid(globe(GlobeKind.AQUARIUM, false), pearl, globe(GlobeKind.AQUARIUM, true), new ItemStack(Items.EMERALD)))) {
            assertFalse(RECIPE.matches(bad, null));
            assertTrue(RECIPE.assemble(bad, null).isEmpty());
        }
        // The four items fit in a 2×2 grid but not in 1×2.
        assertTrue(RECIPE.canCraftInDimensions(2, 2));
        assertFalse(RECIPE.canCraftInDimensions(1, 2));
        assertEquals(WorldsInGlassMod.TWIN_GLOBE.get(), RECIPE.getSerializer());
    }

    @Test
    void theShelfHalfFollowsItsFacing() {
        Game.fresh();
        var north = WorldsInGlassMod.SHELF.get().defaultBlockState().setValue(GlobeShelfBlock.FACING, Direction.NORTH);
        BlockPos pos = new BlockPos(10, 64, 10);
        // Facing north, the left side is west. x=10.2 is 0.3 west of centre, which is slot 1;
        // x=10.8 is 0.3 east, which is slot 0.
        assertEquals(1, GlobeShelfBlock.slotAt(north, pos, new Vec3(10.2, 64.5, 10.0)));
        assertEquals(0, GlobeShelfBlock.slotAt(north, pos, new Vec3(10.8, 64.5, 10.0)));
        var east = north.setValue(GlobeShelfBlock.FACING, Direction.EAST);
        // Facing east, the left side is north (step z = -1). z=10.2 gives (10.2 - 10.5) * -1 =
        // 0.3, which is slot 1.
        assertEquals(1, GlobeShelfBlock.slotAt(east, pos, new Vec3(11.0, 64.5, 10.2)));
        assertEquals(0, GlobeShelfBlock.slotAt(east, pos, new Vec3(11.0, 64.5, 10.8)));
    }
}
