/*
 * The block for a glass display holding a world-in-glass. Its state carries a horizontal facing, a
 * display size and a spinning flag that follows whether a turntable sits directly below. On server
 * placement it prepares the block entity's globe, updates the display size and pushes the block to
 * clients. Held items are handled first: axe, name tag, buckets, schematic. An empty-handed click
 * enters the globe when sneaking, turns it when the base is hit, and otherwise shakes it, which
 * raises a block event that clients answer with per-kind sounds while the server does season and
 * advancement bookkeeping.
 */
package com.solvonex.worldsinglass;

import com.mojang.serialization.MapCodec;
import com.solvonex.worldsinglass.net.GlobeNetwork;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** A glass dome (or aquarium / terrarium) displaying a world-in-glass. */
public class GlobeBlock extends BaseEntityBlock {

    /** Which way the display faces. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Display base size - see {@link DisplaySize}. */
    public static final EnumProperty<DisplaySize> DISPLAY = EnumProperty.create("display", DisplaySize.class);
    /** True while a turntable sits under it. */
    public static final BooleanProperty SPINNING = BooleanProperty.create("spinning");

    /** Block event: the globe was shaken. */
    public static final int EVENT_SHAKE = 1;
    /** Block event: a knock on the glass. */
    public static final int EVENT_KNOCK = 2;

    /**
     * Fixed per block instance; it selects the outline shape, base height, shake sounds and the
     * storm and snow special cases.
     */
    private final GlobeKind kind;
    private final MapCodec<GlobeBlock> codec;
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public GlobeBlock(GlobeKind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        // The lambda captures this block's kind, so a block rebuilt from the codec keeps the same
        // kind.
        this.codec = simpleCodec(props -> new GlobeBlock(kind, props));
        // Outline shapes are rotated once here for the four horizontal facings, so getShape only
        // does a map lookup and never rotates per call.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            shapes.put(d, rotate(kind.shape, d));
        }
        // The default facing is east because the kind's shape is authored east-facing, which is
        // zero quarter turns.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.EAST).setValue(DISPLAY, DisplaySize.SMALL).setValue(SPINNING, false));
    }

    public GlobeKind kind() {
        return kind;
    }

    /** Clockwise quarter turns from east to {@code facing}. */
    public static int quarterTurns(Direction facing) {
        // Example: NORTH gives 3, so rotate applies three clockwise turns. The default arm covers
        // EAST and any vertical direction, leaving the shape unturned.
        return switch (facing) {
            case SOUTH -> 1;
            case WEST -> 2;
            case NORTH -> 3;
            default -> 0;
        };
    }

    /** Rotates an east-facing shape around the block center to face {@code facing}. */
    private static VoxelShape rotate(VoxelShape shape, Direction facing) {
        // Each rotated box is OR-ed into this initially empty shape.
        VoxelShape result = Shapes.empty();
        int quarterTurns = quarterTurns(facing);
        for (AABB box : shape.toAabbs()) {
            // Shifting by 0.5 puts the block centre at the origin, so the turn happens about the
            // vertical axis through the centre.
            double x1 = box.minX - 0.5, x2 = box.maxX - 0.5, z1 = box.minZ - 0.5, z2 = box.maxZ - 0.5;
            for (int i = 0; i < quarterTurns; i++) {
                // One clockwise turn seen from above maps (x, z) to (-z, x); negating swaps min
                // and max, so the new minX is -maxZ. Temporaries are needed because all four new
                // values read the old ones. Example: centred x 0.1..0.4, z -0.1..0.0 becomes x
                // 0.0..0.1, z 0.1..0.4, so the east side ends up on the south side.
                double nx1 = -z2, nx2 = -z1, nz1 = x1, nz2 = x2;
                x1 = nx1;
                x2 = nx2;
                z1 = nz1;
                z2 = nz2;
            }
            // Only X and Z are turned; Y bounds pass through unchanged.
            result = Shapes.or(result, Shapes.box(x1 + 0.5, box.minY, z1 + 0.5, x2 + 0.5, box.maxY, z2 + 0.5));
        }
        // Merges the unioned boxes into a simpler equivalent shape.
        return result.optimize();
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, or the setValue calls in the constructor
        // and placement would fail.
        builder.add(FACING, DISPLAY, SPINNING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The facing is one clockwise step from the placer's horizontal direction; a player
        // looking north gets an east-facing display. SPINNING is read from the block below now,
        // because updateShape only runs when that neighbour later changes.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getClockWise())
                .setValue(SPINNING, context.getLevel().getBlockState(context.getClickedPos().below())
                        .is(WorldsInGlassMod.TURNTABLE.get()));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change below matters: a turntable there sets SPINNING, and anything else clears
        // it.
        if (direction == Direction.DOWN) {
            return state.setValue(SPINNING, neighbor.is(WorldsInGlassMod.TURNTABLE.get()));
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; size and spin flag are unaffected by rotation.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into the equivalent rotation for the current facing and applied
        // through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Larger displays fill the whole block.
        return state.getValue(DISPLAY) == DisplaySize.SMALL ? shapes.get(state.getValue(FACING)) : Shapes.block();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL makes the block's own baked model render; BaseEntityBlock otherwise renders as
        // invisible.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlobeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server, and createTickerHelper yields null when the
        // requested type is not the globe block entity type.
        return level.isClientSide ? null :
                createTickerHelper(type, WorldsInGlassMod.GLOBE_BLOCK_ENTITY.get(), GlobeBlockEntity::serverTick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Globe setup runs only on the server and only when a globe block entity is present at the
        // position.
        if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof GlobeBlockEntity be) {
            CustomData data = stack.get(WorldsInGlassMod.GLOBE_DATA.get());
            // The Scene flag comes from the item's GLOBE_DATA custom data; a stack without that
            // component counts as false.
            boolean scene = data != null && data.copyTag().getBoolean("Scene");
            // The flag passed is true for a scene item or when the placer is in creative
            // (instabuild) mode.
            be.ensureGlobe(serverLevel.getServer(),
                    scene || (placer instanceof Player p
                            && p.getAbilities().instabuild));
            // The display size is updated after the globe is ensured, and the block update goes
            // out last so clients receive the resulting state.
            be.updateDisplaySize();
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Checks run in order: axe on a named globe, named name tag, buckets, Create schematic. An axe
     * on an unnamed globe falls through to the later checks.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Axing a named globe pops its name tag back off.
        if (stack.getItem() instanceof AxeItem && level.getBlockEntity(pos) instanceof GlobeBlockEntity be
                && be.name() != null) {
            // The client only reports success; dropping the tag, clearing the name, wearing the
            // axe and the sound all happen on the server.
            if (!level.isClientSide) {
                ItemStack nameTag = new ItemStack(Items.NAME_TAG);
                nameTag.set(DataComponents.CUSTOM_NAME, be.name());
                popResource(level, pos.above(), nameTag);
                // The name is cleared after the tag is dropped, so each name comes back as exactly
                // one tag.
                be.setName(null);
                stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
                level.playSound(null, pos, SoundEvents.AXE_WAX_OFF, SoundSource.BLOCKS, 0.8F, 1.2F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Name tag: names the globe.
        if (stack.is(Items.NAME_TAG) && stack.has(DataComponents.CUSTOM_NAME)) {
            // A name tag without a custom name never reaches here and passes on to default
            // interaction.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof GlobeBlockEntity be) {
                be.setName(stack.getHoverName());
                stack.consume(1, player);
                level.playSound(null, pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.6F, 1.6F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // A fish bucket releases its creature into the globe; a water bucket catches one.
        boolean fishItem = stack.getItem() instanceof MobBucketItem || stack.is(Items.WATER_BUCKET);
        // A water bucket tries to catch a creature and a mob bucket releases one; both need a
        // server player and a globe block entity.
        if (fishItem) {
            if (player instanceof ServerPlayer serverPlayer
                    && level.getBlockEntity(pos) instanceof GlobeBlockEntity be) {
                if (stack.is(Items.WATER_BUCKET)) {
                    // A failed catch passes on to default block interaction instead of reporting
                    // success.
                    if (!GlobeCreatures.catchFish(serverPlayer, hand, be)) {
                        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
                    }
                } else {
                    GlobeCreatures.releaseFish(serverPlayer, hand, stack, be);
                }
            }
            // On the client the result is always success, because catching is decided only on the
            // server.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // A held Create schematic is imported into the globe.
        if (GlobeImport.isCreateSchematic(stack)) {
            // The import itself runs only on the server with a globe block entity present.
            if (player instanceof ServerPlayer serverPlayer
                    && level.getBlockEntity(pos) instanceof GlobeBlockEntity be) {
                GlobeImport.importHeldSchematic(serverPlayer, stack, be);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Unhandled items pass to default interaction, which leads to useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** Height of the base at display scale 1, in blocks - the glass starts above it. */
    private double baseHeight() {
        // Heights are in sixteenths of a block at scale 1; kinds not listed use the default
        // 2.75/16.
        return switch (kind) {
            case TERRARIUM, AQUARIUM -> 1.5 / 16.0;
            case NETHER_JAR -> 1.0 / 16.0;
            case SHIP_BOTTLE -> 2.5 / 16.0;
            default -> 2.75 / 16.0;
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Sneak-use enters the globe and takes priority over turning and shaking.
        if (player.isSecondaryUseActive()) {
            if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel
                    && level.getBlockEntity(pos) instanceof GlobeBlockEntity) {
                GlobeView.startEntering(serverPlayer, serverLevel, pos, kind);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Tapping the base turns the globe; tapping the glass shakes it.
        double baseTop = pos.getY() + baseHeight() * state.getValue(DISPLAY).scale;
        if (hit.getLocation().y < baseTop) {
            if (!level.isClientSide) {
                // Four taps bring the globe back to its starting facing.
                level.setBlock(pos, state.setValue(FACING, state.getValue(FACING).getClockWise()), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.6F, 1.4F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            // The block event reaches triggerEvent, which plays the shake sounds on clients.
            level.blockEvent(pos, this, EVENT_SHAKE, 0);
            // Shake bookkeeping runs only for a block entity with a non-negative globe id and a
            // server player.
            if (level.getBlockEntity(pos) instanceof GlobeBlockEntity be
                    && be.globeId() >= 0 && player instanceof ServerPlayer serverPlayer) {
                shaken(serverPlayer, be);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Shake bookkeeping: occupant notice, advancements, and the snow globe's four-step
     * season cycle - snow settles on season 0 and thaws on season 1.
     */
    private void shaken(ServerPlayer player, GlobeBlockEntity be) {
        MinecraftServer server = player.server;
        int id = be.globeId();
        // Occupants are told of the shake before any advancement or season change is applied.
        GlobeView.notifyOccupants(server, id, GlobeNetwork.GlobeEvent.SHAKEN, kind);
        GlobeAdvancements.award(player, "shake");
        // For a storm globe every occupant present during the shake receives the eye_of_the_storm
        // advancement.
        if (!GlobeView.occupants(server, id).isEmpty() && kind == GlobeKind.STORM_GLOBE) {
            for (ServerPlayer occupant : GlobeView.occupants(server, id)) {
                GlobeAdvancements.award(occupant, "eye_of_the_storm");
            }
        }
        // Only the snow globe has seasons; every other kind stops after the notices and awards.
        if (kind != GlobeKind.SNOW_GLOBE) {
            return;
        }
        var data = GlobeSavedData.get(server);
        // Seasons cycle through 0 to 3; example: season 3 plus one gives 4, and 4 % 4 is 0.
        int season = (data.seasonOf(id) + 1) % 4;
        data.setSeason(id, season);
        // Snow settles and the shaker is awarded only when the new season equals WINTER; reaching
        // SPRING thaws it, and other seasons change no blocks.
        if (season == GlobeSavedData.WINTER) {
            GlobeSpace.settleSnow(server, id);
            GlobeAdvancements.award(player, "four_seasons"); // a full year of shakes
        } else if (season == GlobeSavedData.SPRING) {
            GlobeSpace.thaw(server, id);
        }
        // Both refreshes follow the season change so the block entity and the occupants pick up
        // the new season.
        be.refreshExtras();
        GlobeView.refreshOccupants(server, id);
    }

    /** Faint thunder sounds at the globe, if enabled in the config. */
    public static void tinyThunder(Level level, BlockPos pos) {
        // With the config option off, nothing plays.
        if (!WorldsInGlassConfig.thunderOutside()) return;
        // playLocalSound only sounds on the client; triggerEvent calls this from its client
        // branch.
        level.playLocalSound(pos, SoundEvents.FIREWORK_ROCKET_TWINKLE, SoundSource.BLOCKS, 0.35F, 2.0F, false);
        level.playLocalSound(pos, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 0.08F, 2.0F, false);
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int type, int data) {
        // A knock plays its sound only on clients and returns true on both sides.
        if (type == EVENT_KNOCK) {
            if (level.isClientSide) {
                level.playLocalSound(pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 1.0F, 1.3F, false);
                if (kind == GlobeKind.STORM_GLOBE) tinyThunder(level, pos);
            }
            return true;
        }
        // Event types other than knock and shake go to the default handling.
        if (type != EVENT_SHAKE) {
            return super.triggerEvent(state, level, pos, type, data);
        }
        if (level.isClientSide && level.getBlockEntity(pos) instanceof GlobeBlockEntity be) {
            // Records the current game time on the client's block entity as the shake start.
            be.shakeStart = level.getGameTime();
            // Each kind has its own sound pair; kinds not listed stay silent.
            switch (kind) {
                case TERRARIUM -> {
                    level.playLocalSound(pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.8F, 1.1F, false);
                    level.playLocalSound(pos, SoundEvents.AZALEA_LEAVES_STEP, SoundSource.BLOCKS, 1.0F, 1.2F, false);
                }
                case AQUARIUM -> {
                    level.playLocalSound(pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.8F, 1.2F, false);
                    level.playLocalSound(pos, SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE,
                            SoundSource.BLOCKS, 0.7F, 1.4F, false);
                }
                case NETHER_JAR -> {
                    level.playLocalSound(pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.8F, 1.0F, false);
                    level.playLocalSound(pos, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.8F, 1.3F, false);
                }
                case SHIP_BOTTLE -> {
                    level.playLocalSound(pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.8F, 1.5F, false);
                    level.playLocalSound(pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.4F, 1.6F, false);
                }
                case STORM_GLOBE -> {
                    level.playLocalSound(pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.7F, 0.8F, false);
                    tinyThunder(level, pos);
                }
                case DESERT_GLOBE -> {
                    level.playLocalSound(pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.6F, 1.1F, false);
                    level.playLocalSound(pos, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 0.6F, 1.5F, false);
                }
                case STAR_GLOBE -> {
                    level.playLocalSound(pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.8F, false);
                    level.playLocalSound(pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.5F, 1.6F, false);
                }
                case SNOW_GLOBE -> level.playLocalSound(pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.3F, false);
                default -> {
                }
            }
        }
        // Returning true for a shake matters on the server too: the event is passed on to clients
        // only when this returns true there.
        return true;
    }
}
