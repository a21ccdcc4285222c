/*
 * Defines the nest block and routes every interaction to its NestBlockEntity, which ticks only on
 * the server. The state records whether an egg is present, whether the block is waterlogged, and
 * its variant. Placement sets the waterlogged flag from the fluid already at the target spot. A
 * treat in hand goes through useItemOn to placeTreat. Any other use falls through to
 * useWithoutItem, which collects the stored egg if there is one and otherwise takes the treats
 * back. When a player places the nest, the block entity's onPlaced is called.
 */
package net.talnolio.cobblemonnestsdens.common.block;

import com.mojang.serialization.MapCodec;

import net.talnolio.cobblemonnestsdens.common.block.entity.NestBlockEntity;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.item.NestTreatItem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.phys.BlockHitResult;

/**
 * A nest that lays eggs near players. Treats go in with the treat in hand; the egg, or the treats
 * while no egg is stored, come out with any other use.
 */
public class NestBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final BooleanProperty HAS_EGG = BooleanProperty.create("has_egg");
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * NestStructureBlock shares this exact property object, so both blocks accept the same
     * NestVariant values.
     */
    public static final EnumProperty<NestVariant> VARIANT = EnumProperty.create("variant", NestVariant.class);
    public static final MapCodec<NestBlock> CODEC = simpleCodec(NestBlock::new);

    public NestBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(HAS_EGG, false)
                .setValue(WATERLOGGED, false)
                .setValue(VARIANT, NestVariant.FOREST));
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
        builder.add(HAS_EGG, WATERLOGGED, VARIANT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getClickedPos on a placement context is the cell the nest will occupy. Any fluid tagged
        // as water there, still or flowing, makes the nest waterlogged. HAS_EGG and VARIANT keep
        // their defaults, false and FOREST.
        return defaultBlockState().setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).is(FluidTags.WATER));
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // While WATERLOGGED is set, the block reports a still water source, so water stays in the
        // block with the nest.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NestBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server, and createTickerHelper yields null for any type
        // other than NEST.
        return level.isClientSide() ? null : createTickerHelper(type, NestsDensBlockEntities.NEST, NestBlockEntity::serverTick);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a player's placement starts the egg timer here; generated nests use onGeneratedPlaced.
        if (placer instanceof Player && level.getBlockEntity(pos) instanceof NestBlockEntity nest) {
            nest.onPlaced();
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any item that is not a treat, like an empty hand, is passed on to useWithoutItem, so it
        // collects the egg or the treats.
        if (!(stack.getItem() instanceof NestTreatItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.isClientSide()) {
            // The client always answers SUCCESS, so the hand swings; the server decides whether
            // the treat is actually taken.
            return ItemInteractionResult.SUCCESS;
        }
        // A refused treat (an egg is waiting, or another treat type is stacked) must not fall through
        // to collecting the egg or taking the treats back.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof NestBlockEntity nest
                && nest.placeTreat(serverPlayer, stack)) {
            return ItemInteractionResult.CONSUME;
        }
        // This result is also returned when the player is not a server player or the block entity
        // is missing.
        return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof NestBlockEntity nest) {
            // A stored egg takes priority: if the nest holds both an egg and treats, this use
            // collects only the egg, and the treats stay for a later use.
            boolean handled = nest.hasStoredEgg() ? nest.collectEgg(serverPlayer) : nest.removeTreat(serverPlayer);
            // PASS when there was nothing to collect or take back, so the game carries on with its
            // normal handling of the use.
            return handled ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }
}
