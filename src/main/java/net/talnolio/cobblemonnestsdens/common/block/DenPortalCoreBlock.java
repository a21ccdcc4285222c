/*
 * Defines the portal core block, whose DenPortalCoreBlockEntity ticks on the server only. When a
 * core is removed, onRemove prepares its block entity, clears the portals around it and stores a
 * snapshot in DenInstanceSavedData under the level and position. When a core is later placed where
 * no core stood, onPlace asks that saved data for a snapshot at the same level and position and
 * restores it into the new block entity. The saved data therefore bridges the time between a
 * core's removal and the next core placed at that spot.
 */
package net.talnolio.cobblemonnestsdens.common.block;

import com.mojang.serialization.MapCodec;

import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.portal.DenInstanceSavedData;
import net.talnolio.cobblemonnestsdens.common.portal.DenPortalShape;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The core at the top middle of a den portal frame. A broken core leaves its state in the saved
 * data, so a core put back at the same place carries on where it left off.
 */
public class DenPortalCoreBlock extends BaseEntityBlock {
    public static final MapCodec<DenPortalCoreBlock> CODEC = simpleCodec(DenPortalCoreBlock::new);

    public DenPortalCoreBlock(Properties properties) {
        super(properties);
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
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DenPortalCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // On the client no ticker is returned. createTickerHelper also gives null when the
        // requested type is not DEN_PORTAL_CORE, so serverTick only ever runs for this block
        // entity on the server.
        return level.isClientSide() ? null : createTickerHelper(type, NestsDensBlockEntities.DEN_PORTAL_CORE, DenPortalCoreBlockEntity::serverTick);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // A state change that keeps the same block also calls onPlace; the oldState check skips
        // those calls, so a snapshot is only asked for when a new core arrives.
        if (!oldState.is(state.getBlock()) && level instanceof ServerLevel serverLevel) {
            DenInstanceSavedData.CoreSnapshot snapshot = DenInstanceSavedData.get(serverLevel.getServer()).consumePortalCore(serverLevel, pos);
            // A null snapshot means nothing was remembered here; without a matching block entity,
            // the snapshot is consumed but not restored.
            if (snapshot != null && level.getBlockEntity(pos) instanceof DenPortalCoreBlockEntity core) {
                core.restorePersistentSnapshot(snapshot);
            }
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // super.onRemove runs last, so the core's block entity can still be read here; same-block
        // state changes are skipped.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof DenPortalCoreBlockEntity core) {
            // Runs before the snapshot is created, so the stored snapshot reflects whatever this
            // step changes.
            core.prepareForBrokenCore();
            // The core is already gone from the frame here, so the frame no longer validates and
            // its portal blocks are cleared.
            DenPortalShape.invalidatePortalsAround(level, pos);
            // Stored under the same level and position that onPlace later passes to
            // consumePortalCore.
            DenInstanceSavedData.get(serverLevel.getServer()).rememberPortalCore(serverLevel, pos, core.createPersistentSnapshot());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
