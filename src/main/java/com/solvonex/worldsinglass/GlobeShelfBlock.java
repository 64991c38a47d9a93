/*
 * A shelf block whose state stores only its horizontal facing, while its GlobeShelfBlockEntity
 * holds two globe stacks and ticks on the server alone. slotAt maps each click to slot 0 or 1 by
 * projecting the hit point onto the shelf's left axis. A globe item fills an empty slot with one
 * globe, and an empty main hand takes back a slot's stack. When the block is replaced by a
 * different block, both stored stacks pop out as items first.
 */
package com.solvonex.worldsinglass;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A shelf that holds two globes side by side, one in each half. */
public class GlobeShelfBlock extends BaseEntityBlock {
    /** The way the shelf's front faces: toward whoever placed it. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The codec rebuilds the block from its properties alone; the facing lives in the block state,
     * not in the codec.
     */
    private static final MapCodec<GlobeShelfBlock> CODEC = simpleCodec(GlobeShelfBlock::new);

    public GlobeShelfBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<GlobeShelfBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's horizontal direction, so a player looking south places a
        // shelf facing north.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GlobeShelfBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so GlobeShelfBlockEntity.serverTick runs only on the logical
        // server.
        return level.isClientSide ? null
                : createTickerHelper(type, WorldsInGlassMod.SHELF_BLOCK_ENTITY.get(), GlobeShelfBlockEntity::serverTick);
    }

    /**
     * The slot under the clicked half. GlobeShelfRenderer draws slot 0 at -0.22 along the shelf's
     * left (facing counter-clockwise) and slot 1 at +0.22, so the same axis decides here.
     */
    static int slotAt(BlockState state, BlockPos pos, Vec3 hit) {
        Direction left = state.getValue(FACING).getCounterClockWise();
        // The hit's offset from the block centre, projected onto the left direction. For a
        // north-facing shelf at x=10, left is west (step x = -1). A hit at x=10.2 gives
        // (10.2-10-0.5)*-1 = 0.3, which is slot 1; a hit at x=10.8 gives -0.3, which is slot 0. A
        // hit exactly on the centre line counts as slot 1.
        double along = (hit.x - pos.getX() - 0.5) * left.getStepX() + (hit.z - pos.getZ() - 0.5) * left.getStepZ();
        return along < 0 ? 0 : 1;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any item that is not a globe falls through to the default interaction, which is
        // useWithoutItem, and that method acts only when the main hand is empty.
        if (!(stack.getItem() instanceof GlobeItem) || !(level.getBlockEntity(pos) instanceof GlobeShelfBlockEntity shelf)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        int slot = slotAt(state, pos, hit.getLocation());
        // A taken slot is never overwritten; the click falls through instead, and with a globe in
        // the main hand that does nothing.
        if (!shelf.get(slot).isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server changes the shelf and the held stack. The shelf stores a one-item copy,
        // so the rest of a stacked hand stays put.
        if (!level.isClientSide) {
            shelf.set(slot, stack.copyWithCount(1));
            stack.consume(1, player);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only an empty hand takes a globe back.
        if (!player.getMainHandItem().isEmpty() || !(level.getBlockEntity(pos) instanceof GlobeShelfBlockEntity shelf)) {
            return InteractionResult.PASS;
        }
        int slot = slotAt(state, pos, hit.getLocation());
        if (shelf.get(slot).isEmpty()) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // The stored stack goes to the hand before the slot is cleared; swapping these two
            // steps would hand over EMPTY.
            player.setItemInHand(InteractionHand.MAIN_HAND, shelf.get(slot));
            shelf.set(slot, ItemStack.EMPTY);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The shelved globes drop with the shelf, before its block entity goes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof GlobeShelfBlockEntity shelf) {
            for (ItemStack stack : shelf.items()) {
                popResource(level, pos, stack);
            }
        }
        // The super call removes the block entity, so the drops above must be read before it.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
