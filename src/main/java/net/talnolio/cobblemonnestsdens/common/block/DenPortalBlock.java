/*
 * Defines the block that fills a den portal frame. Its state holds the den form, a waterlogged
 * flag and the horizontal axis, and each block gets its own DenPortalBlockEntity. On the server, a
 * player standing inside the block is handed to that block entity's use method. When a player
 * breaks the block, DenPortalShape is asked to clear the surrounding portal before the block
 * itself is removed.
 */
package net.talnolio.cobblemonnestsdens.common.block;

import com.mojang.serialization.MapCodec;

import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalBlockEntity;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.portal.DenPortalShape;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Entrance and return portal blocks; walking into one hands the player to its block entity.
 */
public class DenPortalBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    /**
     * Built straight from the DenForm enum, so every DenForm constant is a valid value of this
     * property.
     */
    public static final EnumProperty<DenForm> FORM = EnumProperty.create("form", DenForm.class);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * The codec rebuilds the block from its properties alone, because everything else it needs is
     * kept in the block state.
     */
    public static final MapCodec<DenPortalBlock> CODEC = simpleCodec(DenPortalBlock::new);

    public DenPortalBlock(Properties properties) {
        super(properties);
        // A fresh default state is dry, NORMAL and aligned on the X axis; callers that need
        // another form or axis must set it on the state they place.
        registerDefaultState(stateDefinition.any()
                .setValue(FORM, DenForm.NORMAL)
                .setValue(WATERLOGGED, false)
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, Direction.Axis.X));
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
        // All three properties must be registered here, or the setValue calls on the default state
        // in the constructor would throw.
        builder.add(FORM, WATERLOGGED, BlockStateProperties.HORIZONTAL_AXIS);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // While WATERLOGGED is set, the block reports a still water source, so it holds water like
        // a flooded block.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DenPortalBlockEntity(pos, state);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Runs for every entity overlapping the block. Only server players are forwarded, and
        // nothing happens if the block entity at this position is missing or of another type.
        if (!level.isClientSide() && entity instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof DenPortalBlockEntity portal) {
            portal.use(player);
        }
    }

    /**
     * Runs while the portal block is still in place, so the shape around it can be found from its
     * axis.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        DenPortalShape.invalidatePortalAt(level, pos);
        return super.playerWillDestroy(level, pos, state, player);
    }
}
