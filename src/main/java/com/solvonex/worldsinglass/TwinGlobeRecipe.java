package com.solvonex.worldsinglass;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Crafting a filled globe, an empty globe of the same kind and one ender pearl
 * gives the empty globe a copy of the filled globe's world. The filled globe
 * is kept.
 */
public class TwinGlobeRecipe extends CustomRecipe {

  public TwinGlobeRecipe(CraftingBookCategory category) {
    super(category);
  }

  /**
   * Slot indices into the crafting input: the filled globe's slot and the empty globe's slot.
   */
  private record Parts(int full, int empty) {}

  /**
   * Finds the slots of the filled and the empty globe, or returns null unless
   * the grid holds exactly one of each, of the same kind, plus one ender pearl
   * and nothing else.
   */
  private static Parts find(CraftingInput input) {
    int full = -1, empty = -1;
    int pearls = 0;
    for (int i = 0; i < input.size(); i++) {
      ItemStack stack = input.getItem(i);
      if (stack.isEmpty()) {
        continue;
      }
      if (stack.is(Items.ENDER_PEARL)) {
        pearls++;
      } else if (stack.getItem() instanceof GlobeItem) {
        CustomData data = stack.get(WorldsInGlassMod.GLOBE_DATA.get());
        // A globe counts as filled only if its data holds a GlobeId. A globe whose data lacks that
        // key counts as empty.
        if (data != null && data.contains("GlobeId")) {
          if (full >= 0) return null; // a second filled globe
          full = i;
        } else {
          if (empty >= 0) return null; // a second empty globe
          empty = i;
        }
      } else {
        return null; // a stray
      }
    }
    // This also rejects a grid with no pearl or with two or more pearls.
    if (full < 0 || empty < 0 || pearls != 1) {
      return null;
    }
    // Both globes must be the same kind.
    if (input.getItem(full).getItem() != input.getItem(empty).getItem()) {
      return null;
    }
    return new Parts(full, empty);
  }

  @Override
  public boolean matches(CraftingInput input, Level level) {
    return find(input) != null;
  }

  @Override
  public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
    // Re-checks the grid, so an input that no longer matches yields an empty result.
    Parts parts = find(input);
    if (parts == null) {
      return ItemStack.EMPTY;
    }
    /* The empty globe gets a copy of the filled globe's data. */
    ItemStack twin = input.getItem(parts.empty()).copyWithCount(1);
    // The filled globe's data cannot be null here, because find checked it. copyTag gives the twin
    // a separate tag rather than sharing the source's.
    CompoundTag tag = input.getItem(parts.full()).get(WorldsInGlassMod.GLOBE_DATA.get()).copyTag();
    twin.set(WorldsInGlassMod.GLOBE_DATA.get(), CustomData.of(tag));
    return twin;
  }

  /**
   * The filled globe is given back rather than used up.
   */
  @Override
  public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
    NonNullList<ItemStack> remaining = super.getRemainingItems(input);
    Parts parts = find(input);
    if (parts != null) {
      // Only the filled globe's slot is overridden. The pearl and the empty globe are still
      // consumed.
      remaining.set(parts.full(), input.getItem(parts.full()).copyWithCount(1));
    }
    return remaining;
  }

  @Override
  public boolean canCraftInDimensions(int width, int height) {
    // Three items need at least three slots. A 2x2 grid passes (4), while 1x2 fails (2).
    return width * height >= 3;
  }

  @Override
  public RecipeSerializer<?> getSerializer() {
    return WorldsInGlassMod.TWIN_GLOBE.get();
  }
}
