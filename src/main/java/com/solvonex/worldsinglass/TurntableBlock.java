package com.solvonex.worldsinglass;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A plain block; a globe standing on it spins (see GlobeBlock.SPINNING). */
public class TurntableBlock extends Block {
    private static final MapCodec<TurntableBlock> CODEC = simpleCodec(TurntableBlock::new);

    public TurntableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<TurntableBlock> codec() {
        return CODEC;
    }
}
