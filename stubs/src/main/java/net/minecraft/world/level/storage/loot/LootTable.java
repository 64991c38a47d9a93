// Stand-in for Minecraft's LootTable: a block's drops read from data/<namespace>/loot_table, with item entries and copy_components.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    /** Each pool drops its one entry this many times; an entry is an item and the components copied onto it. */
    private record Pool(int rolls, Entry entry) {
    }

    private record Entry(ResourceLocation item, List<ResourceLocation> copiedComponents) {
    }

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** Reads the table; an entry or function the stand-in does not know is refused, so the table is not silently wrong. */
    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (!json.has("pools")) return new LootTable(pools);
        for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            // A pool of several entries picks one by weight in the game; these tables hold one each.
            if (pool.getAsJsonArray("entries").size() != 1) throw new IllegalArgumentException("the stand-in's loot pools hold one entry");
            JsonObject entry = pool.getAsJsonArray("entries").get(0).getAsJsonObject();
            require(entry.get("type").getAsString(), "minecraft:item");
            List<ResourceLocation> copied = new ArrayList<>();
            if (entry.has("functions")) {
                for (JsonElement f : entry.getAsJsonArray("functions")) {
                    JsonObject function = f.getAsJsonObject();
                    require(function.get("function").getAsString(), "minecraft:copy_components");
                    require(function.get("source").getAsString(), "block_entity");
                    for (JsonElement id : function.getAsJsonArray("include")) copied.add(ResourceLocation.parse(id.getAsString()));
                }
            }
            pools.add(new Pool(pool.has("rolls") ? pool.get("rolls").getAsInt() : 1,
                    new Entry(ResourceLocation.parse(entry.get("name").getAsString()), copied)));
        }
        return new LootTable(pools);
    }

    private static void require(String found, String known) {
        if (!found.equals(known)) throw new IllegalArgumentException("the stand-in's loot tables know " + known + ", not " + found);
    }

    /** The drops: each pool's item, once per roll, with the listed components of the block entity copied on. */
    public List<ItemStack> getRandomItems(@Nullable BlockEntity blockEntity) {
        List<ItemStack> drops = new ArrayList<>();
        DataComponentMap components = blockEntity != null ? blockEntity.collectComponents() : DataComponentMap.EMPTY;
        for (Pool pool : pools) {
            for (int roll = 0; roll < pool.rolls(); roll++) {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(pool.entry().item()));
                for (ResourceLocation id : pool.entry().copiedComponents()) copy(components, BuiltInRegistries.DATA_COMPONENT_TYPE.get(id), stack);
                drops.add(stack);
            }
        }
        return drops;
    }

    private static <T> void copy(DataComponentMap from, DataComponentType<T> type, ItemStack into) {
        T value = from.get(type);
        if (value != null) into.set(type, value);
    }
}
