// Stand-in for Minecraft's Items: the vanilla items the mod and the host name, and a block item for every block.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    /**
     * Air is a plain block item here, while Minecraft gives it an item class of its own.
     */
    public static final Item AIR = registerBlock(Blocks.AIR, new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = registerBlock(Blocks.STONE, new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item SOUL_SAND = registerBlock(Blocks.SOUL_SAND, new BlockItem(Blocks.SOUL_SAND, new Item.Properties()));
    public static final Item WITHER_SKELETON_SKULL = registerBlock(Blocks.WITHER_SKELETON_SKULL,
            new BlockItem(Blocks.WITHER_SKELETON_SKULL, new Item.Properties()));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().durability(250)));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket",
            new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket",
            new BucketItem(Fluids.LAVA, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item COD_BUCKET = register("cod_bucket",
            new MobBucketItem(EntityType.COD, Fluids.WATER, new Item.Properties()));
    public static final Item TROPICAL_FISH_BUCKET = register("tropical_fish_bucket",
            new MobBucketItem(EntityType.TROPICAL_FISH, Fluids.WATER, new Item.Properties()));
    public static final Item AXOLOTL_BUCKET = register("axolotl_bucket",
            new MobBucketItem(EntityType.AXOLOTL, Fluids.WATER, new Item.Properties()));

    /** Blocks that have no item of their own. */
    private static final Set<Block> ITEMLESS = Set.of(Blocks.WATER, Blocks.LAVA, Blocks.SOUL_FIRE, Blocks.KELP_PLANT);

    static {
        // Every registered block outside the short item-less set gets a plain block item here,
        // while in Minecraft several technical blocks have no item at all.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!Item.BY_BLOCK.containsKey(block) && !ITEMLESS.contains(block)) {
                registerBlock(block, new BlockItem(block, new Item.Properties()));
            }
        }
    }

    private Items() {}

    private static Item registerBlock(Block block, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), item);
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
