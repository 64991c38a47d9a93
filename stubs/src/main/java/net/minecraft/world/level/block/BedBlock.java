// Stand-in for Minecraft's BedBlock: a two-block bed of a foot and a head.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BedBlock extends Block {
    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.BED_PART, BedPart.FOOT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This bed lacks the game's occupied property, which records whether someone is sleeping
        // in it.
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.BED_PART);
    }
}
