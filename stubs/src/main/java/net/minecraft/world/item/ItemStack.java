// Stand-in for Minecraft's ItemStack: a count of an item with its component changes.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    /** Changes against the item's defaults; an empty Optional removes a default. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.patch.putAll(patch);
        return copy;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return item == null ? null : item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        @SuppressWarnings("unchecked")
        T old = (T) get(type);
        patch.put(type, Optional.ofNullable(value));
        return old;
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        patch.put(type, Optional.empty());
        return old;
    }

    /** Every component the stack has, defaults included. */
    public DataComponentMap getComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        if (item != null) builder.addAll(item.components());
        patch.forEach((type, value) -> setRaw(builder, type, value.orElse(null)));
        return builder.build();
    }

    /** The components set on this stack beyond the item's defaults. */
    public DataComponentMap getComponentsPatch() {
        // Leaves out removed defaults, unlike Minecraft, whose component patch also records each
        // removal.
        DataComponentMap.Builder builder = DataComponentMap.builder();
        patch.forEach((type, value) -> value.ifPresent(v -> setRaw(builder, type, v)));
        return builder.build();
    }

    public void applyComponents(DataComponentMap components) {
        for (DataComponentType<?> type : components.keySet()) patch.put(type, Optional.ofNullable(components.get(type)));
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRaw(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public boolean isDamageableItem() {
        // Ignores the unbreakable component, unlike Minecraft, where an unbreakable item is never
        // damageable even when it has both maximum and current damage.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getDamageValue() {
        return getOrDefault(DataComponents.DAMAGE, 0);
    }

    /**
     * Clamps only at zero, unlike Minecraft, which also caps the stored damage at the item's
     * maximum damage, so here a value above the maximum is kept as given.
     */
    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, damage));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /** Uses up items unless the entity has infinite materials. */
    public void consume(int n, @Nullable LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) shrink(n);
    }

    /** Wears the item; it breaks at its maximum damage. Creative players wear nothing. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Adds the damage unchanged and ignores the slot argument, unlike Minecraft, where the
        // Unbreaking enchantment can reduce the damage and the slot tells the entity which
        // equipped item broke.
        if (!isDamageableItem() || entity.hasInfiniteMaterials()) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) shrink(1);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Gives only the name and the item's own hover text, unlike Minecraft, which also adds
        // lines such as enchantments, attributes and, for advanced tooltips, the item id and
        // durability.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.getComponents().keySet().equals(b.getComponents().keySet())
                && a.getComponentsPatch().keySet().stream().allMatch(t -> java.util.Objects.equals(a.get(t), b.get(t)))
                && b.getComponentsPatch().keySet().stream().allMatch(t -> java.util.Objects.equals(a.get(t), b.get(t)));
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        // An empty stack is written here as air with a count of zero, unlike Minecraft, which
        // throws when asked to save an empty stack.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        CompoundTag components = new CompoundTag();
        patch.forEach((type, value) -> {
            String key = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            if (value.isEmpty()) components.put("!" + key, new CompoundTag());
            else if (type.codec() != null) components.put(key, encode(type, value.get()));
        });
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag components = tag.getCompound("components");
        for (String key : components.getAllKeys()) {
            boolean removed = key.startsWith("!");
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(removed ? key.substring(1) : key));
            if (type == null) continue;
            stack.patch.put(type, removed ? Optional.empty() : Optional.ofNullable(decode(type, components.get(key))));
        }
        return stack;
    }

    /** Components in their saved form, for block entities that keep an item's other components. */
    public static CompoundTag writeComponents(DataComponentMap components) {
        CompoundTag tag = new CompoundTag();
        for (DataComponentType<?> type : components.keySet()) {
            if (type.codec() != null) {
                tag.put(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)), encode(type, components.get(type)));
            }
        }
        return tag;
    }

    public static DataComponentMap readComponents(CompoundTag tag) {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (String key : tag.getAllKeys()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(key));
            if (type != null && type.codec() != null) setRaw(builder, type, decode(type, tag.get(key)));
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> net.minecraft.nbt.Tag encode(DataComponentType<T> type, Object value) {
        return ((Codec<T>) type.codec()).encode((T) value);
    }

    private static <T> T decode(DataComponentType<T> type, net.minecraft.nbt.Tag tag) {
        return type.codec().decode(tag);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
