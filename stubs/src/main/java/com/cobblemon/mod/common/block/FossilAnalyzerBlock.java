// Stand-in for the creature mod's fossil analyzer block: the player's use and the level's tick drive the machine its block entity holds.
package com.cobblemon.mod.common.block;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.block.entity.FossilAnalyzerBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class FossilAnalyzerBlock extends BaseEntityBlock {
    public static final MapCodec<FossilAnalyzerBlock> CODEC = simpleCodec(FossilAnalyzerBlock::new);

    public FossilAnalyzerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FossilAnalyzerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null : createTickerHelper(type, CobblemonItems.FOSSIL_ANALYZER_BLOCK_ENTITY,
                (tickedLevel, pos, tickedState, analyzer) -> analyzer.getMultiblockStructure().tick(tickedLevel));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return level.getBlockEntity(pos) instanceof FossilAnalyzerBlockEntity analyzer
                ? analyzer.getMultiblockStructure().useWithoutItem(state, level, pos, player, hitResult) : InteractionResult.PASS;
    }
}
