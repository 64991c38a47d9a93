// Stand-in for Minecraft's Inventory: the player's 36 slots, armour and off hand.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        // Minecraft returns an empty stack unless selected is a hotbar slot from 0 to 8; here any
        // index up to 35 works and others throw.
        return items.get(selected);
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    /** Adds a stack, topping up matching stacks first; what fits is taken from the given stack. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Matching stacks are sought in slot order only; Minecraft first tries the selected slot
        // and the off hand, and for a creative player empties an unplaceable stack and returns
        // true.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        return stack.isEmpty();
    }

    /** Gives a stack back, dropping what does not fit. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    public boolean contains(ItemStack wanted) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, wanted)) return true;
        }
        return false;
    }

    /** Removes up to maxCount matching items here and then in the crafting grid; 0 only counts them. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int maxCount, Container craftSlots) {
        // Minecraft also counts or takes from the stack carried in the open menu; this stub looks
        // only at these slots and the given grid.
        int done = clear(this, predicate, maxCount, 0);
        return done + clear(craftSlots, predicate, maxCount, done);
    }

    private static int clear(Container container, Predicate<ItemStack> predicate, int maxCount, int already) {
        boolean countOnly = maxCount == 0;
        int done = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty() || !predicate.test(stack)) continue;
            int take = countOnly || maxCount < 0 ? stack.getCount() : Math.min(maxCount - already - done, stack.getCount());
            if (take <= 0) break;
            done += take;
            if (!countOnly) stack.shrink(take);
        }
        return done;
    }

    public ListTag save(ListTag list) {
        saveList(list, items, 0);
        saveList(list, armor, 100);
        saveList(list, offhand, 150);
        return list;
    }

    private void saveList(ListTag list, NonNullList<ItemStack> stacks, int base) {
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).isEmpty()) continue;
            CompoundTag tag = stacks.get(i).save(player.level().registryAccess());
            tag.putByte("Slot", (byte) (base + i));
            list.add(tag);
        }
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.level().registryAccess(), tag);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, stack);
            else if (slot == 150) offhand.set(0, stack);
        }
    }

    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }
}
