// Stand-in for Minecraft's SeaPickleBlock: one to four sea pickles, glowing under water.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Unlike Minecraft's, the shape ignores the pickle count, and placing adds no pickles.
 */
public class SeaPickleBlock extends WaterloggedBlock {
    public SeaPickleBlock(BlockBehaviour.Properties properties) {
        super(properties.lightLevel(state -> state.getValue(BlockStateProperties.WATERLOGGED)
                ? 3 + 3 * state.getValue(BlockStateProperties.PICKLES) : 0));
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.PICKLES, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.PICKLES);
    }
}
