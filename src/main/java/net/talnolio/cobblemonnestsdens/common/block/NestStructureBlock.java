/*
 * Defines the placeholder block that world generation puts down where a nest belongs. Its state
 * holds only a variant and a waterlogged flag, with no egg flag. Each placeholder gets a
 * NestStructureBlockEntity, and the ticker that drives that block entity is installed on the
 * server only. Because it shares NestBlock's VARIANT property, the variant values of the two
 * blocks stay identical.
 */
package net.talnolio.cobblemonnestsdens.common.block;

import com.mojang.serialization.MapCodec;

import net.talnolio.cobblemonnestsdens.common.block.entity.NestStructureBlockEntity;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * World generation's placeholder for a nest; its block entity turns it into a nest of the same
 * variant on the first server tick.
 */
public class NestStructureBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    /**
     * The same property object as NestBlock.VARIANT, so a value read from this block can be set on
     * a nest state without any conversion.
     */
    public static final EnumProperty<NestVariant> VARIANT = NestBlock.VARIANT;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final MapCodec<NestStructureBlock> CODEC = simpleCodec(NestStructureBlock::new);

    public NestStructureBlock(Properties properties) {
        super(properties);
        // There is no getStateForPlacement override here, so WATERLOGGED stays false unless the
        // state placed sets it.
        registerDefaultState(stateDefinition.any().setValue(VARIANT, NestVariant.FOREST).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(VARIANT, WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged placeholder reports a still water source, so the water is kept until the
        // block is replaced.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NestStructureBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server, and createTickerHelper yields null for any type
        // other than NEST_STRUCTURE.
        return level.isClientSide() ? null : createTickerHelper(type, NestsDensBlockEntities.NEST_STRUCTURE, NestStructureBlockEntity::serverTick);
    }
}
