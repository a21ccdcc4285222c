package net.talnolio.cobblemonnestsdens.common.block;

import net.talnolio.cobblemonnestsdens.common.portal.DenPortalShape;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A den portal frame block; taking one out of a lit frame clears the portal it held.
 */
public class DenPortalFrameBlock extends Block {
    public DenPortalFrameBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Replacing the frame with the same block, e.g. a state change, keeps the portal lit.
        if (!state.is(newState.getBlock())) {
            DenPortalShape.invalidatePortalsAround(level, pos);
        }
        // This runs after the portals are invalidated.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
