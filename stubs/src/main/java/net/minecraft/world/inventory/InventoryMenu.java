// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen, with its 2x2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Only the 2x2 grid is kept; Minecraft's InventoryMenu also has slots, a result slot and a carried
 * stack.
 */
public class InventoryMenu {
    private final CraftingContainer craftSlots = new CraftingContainer() {
        private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);

        @Override
        public int getWidth() {
            return 2;
        }

        @Override
        public int getHeight() {
            return 2;
        }

        @Override
        public int getContainerSize() {
            return items.size();
        }

        @Override
        public ItemStack getItem(int slot) {
            return items.get(slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack);
        }
    };

    public CraftingContainer getCraftSlots() {
        return craftSlots;
    }
}
