// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the host name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(p().noCollission().noLootTable().air().replaceable()));
    /**
     * Bedrock, water and lava keep a loot table here, so Block.getDrops looks one up for them; the
     * game marks all three as having no loot table.
     */
    public static final Block BEDROCK = register("bedrock", new Block(p().strength(-1.0F, 3600000.0F)));
    /**
     * Most solid blocks here share strength 1.5 and the default sound. The game gives each block
     * its own hardness, blast resistance and sound; dirt, for one, breaks at 0.5 there.
     */
    public static final Block STONE = register("stone", new Block(p().strength(1.5F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(p().strength(1.5F)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(p().strength(1.5F)));
    public static final Block DIRT = register("dirt", new Block(p().strength(1.5F)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(p().strength(1.5F)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(p().strength(1.5F)));
    public static final Block GRAVEL = register("gravel", new Block(p().strength(1.5F)));
    public static final Block SAND = register("sand", new Block(p().strength(1.5F)));
    public static final Block SANDSTONE = register("sandstone", new Block(p().strength(1.5F)));
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", new Block(p().strength(1.5F)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(p().strength(1.5F)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(p().strength(1.5F)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(p().strength(1.5F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(p().strength(1.5F)));
    public static final Block BOOKSHELF = register("bookshelf", new Block(p().strength(1.5F)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(p().strength(1.5F)));
    public static final Block RED_WOOL = register("red_wool", new Block(p().strength(1.5F)));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(p().strength(1.5F)));
    public static final Block RED_CONCRETE = register("red_concrete", new Block(p().strength(1.5F)));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(p().strength(1.5F)));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(p().strength(1.5F)));
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta", new Block(p().strength(1.5F)));
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block(p().strength(1.5F)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(p().strength(1.5F)));
    public static final Block NETHERRACK = register("netherrack", new Block(p().strength(1.5F)));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(p().strength(1.5F)));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(p().strength(1.5F)));
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", new Block(p().strength(1.5F)));
    public static final Block WARPED_NYLIUM = register("warped_nylium", new Block(p().strength(1.5F)));
    public static final Block SOUL_SAND = register("soul_sand", new Block(p().strength(1.5F)));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(p().strength(1.5F)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(p().strength(1.5F)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(p().strength(1.5F)));
    /**
     * Coral blocks and corals never die here. In the game they turn to their dead forms when no
     * water touches them.
     */
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block", new Block(p().strength(1.5F)));
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", new Block(p().strength(1.5F)));
    public static final Block FIRE_CORAL_BLOCK = register("fire_coral_block", new Block(p().strength(1.5F)));
    public static final Block HORN_CORAL_BLOCK = register("horn_coral_block", new Block(p().strength(1.5F)));
    public static final Block BUBBLE_CORAL_BLOCK = register("bubble_coral_block", new Block(p().strength(1.5F)));
    public static final Block GLOWSTONE = register("glowstone", new Block(p().strength(0.3F).lightLevel(s -> 15)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(p().strength(0.3F).lightLevel(s -> 15)));
    public static final Block GLASS = register("glass", new Block(p().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    /**
     * This grass block is a snowy dirt block that never spreads. In the game, grass spreads to
     * nearby dirt and decays under cover on random ticks.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new SnowyDirtBlock(p().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(p().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(p().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block JUNGLE_LOG = register("jungle_log", new RotatedPillarBlock(p().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(p().strength(2.0F).sound(SoundType.WOOD)));
    /**
     * Basalt sounds like wood here; the game gives basalt its own sound and strength 1.25.
     */
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(p().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block CHAIN = register("chain", new RotatedPillarBlock(p().strength(5.0F).noOcclusion()));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock(p().strength(0.2F).sound(SoundType.GRASS)));
    public static final Block AZALEA_LEAVES = register("azalea_leaves", new LeavesBlock(p().strength(0.2F).sound(SoundType.GRASS)));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", new LeavesBlock(p().strength(0.2F).sound(SoundType.GRASS)));
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", new LeavesBlock(p().strength(0.2F).sound(SoundType.GRASS)));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(p().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(p().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(p().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), p().strength(2.0F).sound(SoundType.WOOD)));
    /**
     * These stairs take their base state from dark oak planks here; the game's birch stairs use
     * birch planks.
     */
    public static final Block BIRCH_STAIRS = register("birch_stairs", new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), p().strength(2.0F).sound(SoundType.WOOD)));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new CrossCollisionBlock(p().strength(2.0F)));
    public static final Block NETHER_BRICK_FENCE = register("nether_brick_fence", new CrossCollisionBlock(p().strength(2.0F)));
    public static final Block GLASS_PANE = register("glass_pane", new CrossCollisionBlock(p().strength(0.3F).sound(SoundType.GLASS)));
    public static final Block LANTERN = register("lantern", new LanternBlock(p().strength(3.5F).noOcclusion().lightLevel(s -> 15)));
    /**
     * Candles and sea pickles give no light here. In the game a lit candle gives 3 per candle, and
     * a living sea pickle gives 3 plus 3 per pickle.
     */
    public static final Block CANDLE = register("candle", new CandleBlock(p().strength(0.1F).noOcclusion()));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(p().instabreak().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block FERN = register("fern", new BushBlock(p().instabreak().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block DEAD_BUSH = register("dead_bush", new BushBlock(p().instabreak().noCollission().replaceable().sound(SoundType.GRASS)));
    public static final Block AZALEA = register("azalea", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block BLUE_ORCHID = register("blue_orchid", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block AZURE_BLUET = register("azure_bluet", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block ALLIUM = register("allium", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block RED_MUSHROOM = register("red_mushroom", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    /**
     * This mushroom gives no light here; the game's brown mushroom gives light 1.
     */
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block CRIMSON_ROOTS = register("crimson_roots", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block CRIMSON_FUNGUS = register("crimson_fungus", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block WARPED_ROOTS = register("warped_roots", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block WARPED_FUNGUS = register("warped_fungus", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block LILY_PAD = register("lily_pad", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block COCOA = register("cocoa", new BushBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block SOUL_FIRE = register("soul_fire", new BushBlock(p().instabreak().noCollission().replaceable().noLootTable().lightLevel(s -> 10)));
    public static final Block PINK_PETALS = register("pink_petals", new PinkPetalsBlock(p().instabreak().noCollission().sound(SoundType.GRASS)));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new Block(p().strength(1.5F).noOcclusion().lightLevel(s -> 5)));
    public static final Block CACTUS = register("cactus", new Block(p().strength(0.4F).noOcclusion()));
    /**
     * The campfire always gives light 15 here. The game's campfire gives light only while lit, and
     * it also has a block entity that cooks.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(p().strength(2.0F).noOcclusion().lightLevel(s -> 15)));
    public static final Block MOSS_CARPET = register("moss_carpet", new CarpetBlock(p().strength(0.1F).sound(SoundType.WOOL)));
    public static final Block BROWN_CARPET = register("brown_carpet", new CarpetBlock(p().strength(0.1F).sound(SoundType.WOOL)));
    public static final Block RED_CARPET = register("red_carpet", new CarpetBlock(p().strength(0.1F).sound(SoundType.WOOL)));
    public static final Block BRAIN_CORAL = register("brain_coral", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block TUBE_CORAL = register("tube_coral", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block FIRE_CORAL = register("fire_coral", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block HORN_CORAL = register("horn_coral", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block BUBBLE_CORAL = register("bubble_coral", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block BRAIN_CORAL_FAN = register("brain_coral_fan", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block TUBE_CORAL_FAN = register("tube_coral_fan", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block FIRE_CORAL_FAN = register("fire_coral_fan", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block HORN_CORAL_FAN = register("horn_coral_fan", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block BUBBLE_CORAL_FAN = register("bubble_coral_fan", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block SEAGRASS = register("seagrass", new WaterloggedBlock(p().instabreak().noCollission().replaceable()));
    public static final Block KELP = register("kelp", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block KELP_PLANT = register("kelp_plant", new WaterloggedBlock(p().instabreak().noCollission()));
    public static final Block SEA_PICKLE = register("sea_pickle", new SeaPickleBlock(p().strength(0.0F)));
    public static final Block CHEST = register("chest", new ChestBlock(p().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(p().strength(0.1F).sound(SoundType.SNOW).noOcclusion()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, p().strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, p().strength(100.0F).lightLevel(s -> 15)));
    public static final Block STRUCTURE_VOID = register("structure_void", new AirBlock(p().noCollission().noOcclusion().replaceable()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(p().strength(3.0F).sound(SoundType.WOOD)));
    public static final Block RED_BED = register("red_bed", new BedBlock(p().strength(0.2F).sound(SoundType.WOOD)));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Block(p().strength(1.0F).noOcclusion()));

    private Blocks() {}

    private static BlockBehaviour.Properties p() {
        return BlockBehaviour.Properties.of();
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
