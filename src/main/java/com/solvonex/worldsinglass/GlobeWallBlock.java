package com.solvonex.worldsinglass;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The unbreakable glass of a globe's vessel; using it from inside dives back out. */
public class GlobeWallBlock extends Block {
    private static final MapCodec<GlobeWallBlock> CODEC = simpleCodec(GlobeWallBlock::new);

    public GlobeWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<GlobeWallBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The wall stands only in the pocket, so whoever uses it is inside a globe.
        if (player instanceof ServerPlayer serverPlayer) {
            GlobeView.startLeaving(serverPlayer);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
