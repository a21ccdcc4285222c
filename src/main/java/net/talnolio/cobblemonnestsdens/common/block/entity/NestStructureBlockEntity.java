/*
 * Acts as a placeholder block for world-generated nests: on its first server tick it swaps itself
 * for a real nest. The swap keeps the variant and waterlogging and starts with no egg. It then
 * calls onGeneratedPlaced on the new nest's entity, which gives it the shorter generated first-egg
 * delay.
 */
package net.talnolio.cobblemonnestsdens.common.block.entity;

import net.talnolio.cobblemonnestsdens.common.block.NestBlock;
import net.talnolio.cobblemonnestsdens.common.block.NestStructureBlock;
import net.talnolio.cobblemonnestsdens.common.block.NestVariant;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class NestStructureBlockEntity extends BlockEntity {
    private boolean processed;

    public NestStructureBlockEntity(final BlockPos pPos, final BlockState pBlockState) {
        super(NestsDensBlockEntities.NEST_STRUCTURE, pPos, pBlockState);
    }

    public static void serverTick(final Level level, final BlockPos pos, final BlockState state, final NestStructureBlockEntity blockEntity) {
        // The processed flag exists only in memory, but the replacement removes this block entity,
        // so the swap normally runs once.
        if (!(level instanceof ServerLevel serverLevel) || blockEntity.processed) {
            return;
        }

        blockEntity.processed = true;
        final NestVariant variant = state.getValue(NestStructureBlock.VARIANT);
        final BlockState nestState = NestsDensBlocks.NEST.defaultBlockState()
                .setValue(NestBlock.HAS_EGG, false)
                .setValue(NestBlock.WATERLOGGED, state.getValue(NestStructureBlock.WATERLOGGED))
                .setValue(NestBlock.VARIANT, variant);
        serverLevel.setBlockAndUpdate(pos, nestState);
        // The entity is looked up again because setBlockAndUpdate creates a fresh nest entity at
        // this position.
        if (serverLevel.getBlockEntity(pos) instanceof final NestBlockEntity nestBlockEntity) {
            nestBlockEntity.onGeneratedPlaced();
        }
    }
}
