// Stand-in for Minecraft's DataComponents: the vanilla item components the mod and host use.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final Codec<Integer> INT = Codec.of(IntTag::valueOf, tag -> ((NumericTag) tag).getAsInt());
    public static final Codec<String> STRING = Codec.of(StringTag::valueOf, Tag::getAsString);
    public static final Codec<Component> COMPONENT = Codec.of(
            c -> StringTag.valueOf(Component.Serializer.toJson(c, null)),
            tag -> Component.Serializer.fromJson(tag.getAsString(), null));

    public static final DataComponentType<CustomData> CUSTOM_DATA =
            register("custom_data", b -> b.persistent(CustomData.CODEC));
    /**
     * The plain int codec checks no range, where Minecraft accepts only 1 to 99 for
     * max_stack_size, a positive max_damage and a non-negative damage.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE =
            register("max_stack_size", b -> b.persistent(INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE =
            register("max_damage", b -> b.persistent(INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE =
            register("damage", b -> b.persistent(INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * No wire codec here, though Minecraft syncs the custom name to clients.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b.persistent(COMPONENT));
    public static final DataComponentType<CustomData> BUCKET_ENTITY_DATA =
            register("bucket_entity_data", b -> b.persistent(CustomData.CODEC));
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA =
            register("block_entity_data", b -> b.persistent(CustomData.CODEC));

    private DataComponents() {}

    public static <T> DataComponentType<T> register(String id, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, builder.apply(DataComponentType.builder()).build());
    }
}
