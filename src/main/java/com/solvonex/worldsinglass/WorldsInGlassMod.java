/*
 * Declares the mod's deferred registers and every entry in them as static fields, then, in the
 * constructor, attaches each register to the mod event bus, adds the GlobeNetwork listener and the
 * client config, and hooks gameplay handlers onto the game event bus. The statics run when the
 * class loads, so all entries are queued before the constructor runs. The suppliers inside them
 * run later, when registration fires, which is why one entry may call get() on another only inside
 * a supplier. Globe blocks and items are made per GlobeKind in a static block, and the block
 * entity type and creative tab are built from those maps.
 */
package com.solvonex.worldsinglass;

import com.solvonex.worldsinglass.net.GlobeNetwork;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Mod entry point: registers the blocks, items and other content, and the event listeners. */
@Mod(WorldsInGlassMod.MODID)
public class WorldsInGlassMod {

  /**
   * Namespace for every register below and part of the tab title key, which becomes
   * "itemGroup.worldsinglass".
   */
  public static final String MODID = "worldsinglass";

  /**
   * Each register only collects entries here; nothing reaches the game registries until the
   * constructor hands the register the mod event bus.
   */
  public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
  public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
  public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
      DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
  public static final DeferredRegister.DataComponents COMPONENTS =
      DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, MODID);
  public static final DeferredRegister<CreativeModeTab> TABS =
      DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
  public static final DeferredRegister<RecipeSerializer<?>> RECIPES =
      DeferredRegister.create(Registries.RECIPE_SERIALIZER, MODID);

  /**
   * SimpleCraftingRecipeSerializer builds each recipe by passing its crafting book category to the
   * TwinGlobeRecipe constructor.
   */
  public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<TwinGlobeRecipe>>
      TWIN_GLOBE =
          RECIPES.register(
              "twin_globe", () -> new SimpleCraftingRecipeSerializer<>(TwinGlobeRecipe::new));

  /* ---- Globe blocks, one per kind ---- */

  public static final Map<GlobeKind, DeferredBlock<GlobeBlock>> GLOBES = new EnumMap<>(GlobeKind.class);
  /**
   * Both maps are filled once, for every GlobeKind, in the static block below, and are only read
   * after that.
   */
  public static final Map<GlobeKind, DeferredItem<GlobeItem>> GLOBE_ITEMS =
      new EnumMap<>(GlobeKind.class);

  static {
    // For each kind a block and an item are registered under the same name, and the item stacks to
    // 1. The item supplier captures this iteration's holder, so each item resolves its own kind's
    // block, and its block.get() works because blocks are registered before items.
    for (GlobeKind kind : GlobeKind.values()) {
      DeferredBlock<GlobeBlock> block =
          BLOCKS.register(kind.getName(), () -> new GlobeBlock(kind, properties(kind)));
      GLOBES.put(kind, block);
      GLOBE_ITEMS.put(
          kind,
          ITEMS.register(
              kind.getName(), () -> new GlobeItem(block.get(), new Item.Properties().stacksTo(1))));
    }
  }

  /** Unbreakable glass wall that drops nothing and lets no mob spawn on it. */
  public static final DeferredBlock<GlobeWallBlock> GLOBE_WALL =
      BLOCKS.register(
          "globe_wall",
          () ->
              new GlobeWallBlock(
                  BlockBehaviour.Properties.of()
                      .mapColor(MapColor.ICE)
                      .strength(-1.0F, 3_600_000.0F)
                      .noLootTable()
                      .noOcclusion()
                      .sound(SoundType.GLASS)
                      .isValidSpawn((state, level, pos, type) -> false)
                      .isRedstoneConductor((state, level, pos) -> false)
                      .isSuffocating((state, level, pos) -> false)
                      .isViewBlocking((state, level, pos) -> false)));

  /**
   * Builds a new Properties on every call, so one kind's settings never leak into another. For
   * example, NETHER_JAR ends with strength 1.5, light level 10 in every state and the NETHER map
   * colour, while any kind not listed falls to the WOOD map colour with strength 1.0.
   */
  private static BlockBehaviour.Properties properties(GlobeKind kind) {
    /* Shared glass properties, with map colour, strength and light set per kind. */
    BlockBehaviour.Properties properties =
        BlockBehaviour.Properties.of().strength(1.0F).sound(SoundType.GLASS).noOcclusion();
    return switch (kind) {
      case DESERT_GLOBE -> properties.mapColor(MapColor.SAND);
      case AQUARIUM -> properties.mapColor(MapColor.WARPED_NYLIUM);
      case STORM_GLOBE -> properties.mapColor(MapColor.DEEPSLATE).strength(1.5F);
      case STAR_GLOBE -> properties.mapColor(MapColor.COLOR_BLACK).lightLevel(s -> 4);
      case NETHER_JAR -> properties.mapColor(MapColor.NETHER).strength(1.5F).lightLevel(s -> 10);
      default -> properties.mapColor(MapColor.WOOD);
    };
  }

  /**
   * Never returns null for a real kind, since the static loop puts every GlobeKind value into
   * GLOBES.
   */
  public static DeferredBlock<GlobeBlock> globe(GlobeKind kind) {
    return GLOBES.get(kind);
  }

  /** One block entity type serves every globe kind. */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GlobeBlockEntity>>
      GLOBE_BLOCK_ENTITY =
          BLOCK_ENTITIES.register(
              "snow_globe",
              () ->
                  BlockEntityType.Builder.of(
                          GlobeBlockEntity::new,
                          GLOBES.values().stream().map(DeferredHolder::get).toArray(Block[]::new))
                      .build(null));

  /* ---- The turntable ---- */

  public static final DeferredBlock<Block> TURNTABLE =
      BLOCKS.register(
          "globe_turntable",
          () ->
              new TurntableBlock(
                  BlockBehaviour.Properties.of()
                      .mapColor(MapColor.WOOD)
                      .strength(1.5F)
                      .sound(SoundType.WOOD)
                      .noOcclusion()));

  /**
   * The block item takes the turntable's registry name.
   */
  public static final DeferredItem<BlockItem> TURNTABLE_ITEM = ITEMS.registerSimpleBlockItem(TURNTABLE);

  /**
   * Setting durability to 64 also limits the pipe to a stack of one.
   */
  public static final DeferredItem<GlassblowerPipeItem> PIPE =
      ITEMS.register(
          "glassblower_pipe",
          () -> new GlassblowerPipeItem(new Item.Properties().durability(64)));

  /**
   * A plain item with default properties.
   */
  public static final DeferredItem<Item> GLASS_BULB =
      ITEMS.register("glass_bulb", () -> new Item(new Item.Properties()));

  /**
   * Stacks to 1.
   */
  public static final DeferredItem<HandbookItem> HANDBOOK =
      ITEMS.register("handbook", () -> new HandbookItem(new Item.Properties().stacksTo(1)));

  /* ---- The shelf ---- */

  public static final DeferredBlock<GlobeShelfBlock> SHELF =
      BLOCKS.register(
          "globe_shelf",
          () ->
              new GlobeShelfBlock(
                  BlockBehaviour.Properties.of()
                      .mapColor(MapColor.WOOD)
                      .strength(1.5F)
                      .sound(SoundType.WOOD)
                      .noOcclusion()));

  /**
   * The block item takes the shelf's registry name.
   */
  public static final DeferredItem<BlockItem> SHELF_ITEM = ITEMS.registerSimpleBlockItem(SHELF);

  /**
   * The shelf block entity is valid only on the shelf block. SHELF.get() runs inside the supplier,
   * after blocks exist, and build(null) passes no data fixer type.
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GlobeShelfBlockEntity>>
      SHELF_BLOCK_ENTITY =
          BLOCK_ENTITIES.register(
              "globe_shelf", () -> BlockEntityType.Builder.of(GlobeShelfBlockEntity::new, SHELF.get()).build(null));

  /** Item component holding a globe's world data. */
  public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> GLOBE_DATA =
      COMPONENTS.registerComponentType(
          "globe",
          builder ->
              builder
                  .persistent(CustomData.CODEC)
                  .networkSynchronized(CustomData.STREAM_CODEC));

  /**
   * The icon and the contents call get() inside lambdas, so items are looked up only when the tab
   * is shown, long after registration. The globe wall has no item, so it is not listed.
   */
  public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
      TABS.register(
          "globes",
          () ->
              CreativeModeTab.builder()
                  .title(Component.translatable("itemGroup." + MODID))
                  .icon(() -> new ItemStack(GLOBE_ITEMS.get(GlobeKind.SNOW_GLOBE).get()))
                  .displayItems(
                      (parameters, output) -> {
                        // Enum order sets the order of the globes in the tab, ahead of the five
                        // tools and blocks.
                        for (GlobeKind kind : GlobeKind.values()) {
                          output.accept(GLOBE_ITEMS.get(kind).get());
                        }
                        output.accept(PIPE.get());
                        output.accept(GLASS_BULB.get());
                        output.accept(SHELF_ITEM.get());
                        output.accept(TURNTABLE_ITEM.get());
                        output.accept(HANDBOOK.get());
                      })
                  .build());

  /**
   * NeoForge passes in the mod bus and container. Each register must be attached to the mod bus
   * here, during construction, or its entries never reach the game.
   */
  public WorldsInGlassMod(IEventBus modEventBus, ModContainer container) {
    BLOCKS.register(modEventBus);
    ITEMS.register(modEventBus);
    BLOCK_ENTITIES.register(modEventBus);
    COMPONENTS.register(modEventBus);
    TABS.register(modEventBus);
    RECIPES.register(modEventBus);
    // GlobeNetwork::register goes on the mod bus, while the handlers below go on
    // NeoForge.EVENT_BUS, which carries game events.
    modEventBus.addListener(GlobeNetwork::register);
    // As a CLIENT config its values load only on the client, and the getters in
    // WorldsInGlassConfig return defaults until then.
    container.registerConfig(ModConfig.Type.CLIENT, WorldsInGlassConfig.SPEC);
    // For each listener, the event type it receives is taken from the parameter type of the method
    // reference.
    NeoForge.EVENT_BUS.addListener(GlobeSpace::onServerTick);
    NeoForge.EVENT_BUS.addListener(GlobeSpace::onServerStopped);
    NeoForge.EVENT_BUS.addListener(GlobeImport::registerCommands);
    NeoForge.EVENT_BUS.addListener(GlobeView::onLeftClickBlock);
    NeoForge.EVENT_BUS.addListener(GlobeTrades::onWandererTrades);
    NeoForge.EVENT_BUS.addListener(GlobeRules::onEntityJoin);
    // Five GlobeWakeUp handlers are attached, each for its own event type.
    NeoForge.EVENT_BUS.addListener(GlobeWakeUp::onDeath);
    NeoForge.EVENT_BUS.addListener(GlobeWakeUp::onClone);
    NeoForge.EVENT_BUS.addListener(GlobeWakeUp::onDrops);
    NeoForge.EVENT_BUS.addListener(GlobeWakeUp::onExperience);
    NeoForge.EVENT_BUS.addListener(GlobeWakeUp::onRespawn);
  }
}
