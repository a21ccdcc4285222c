// Stand-in for the game's block placing context: the target is the clicked block if replaceable, else the block in front of the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    @Override
    public BlockPos getClickedPos() {
        BlockPos clicked = getHitResult().getBlockPos();
        return getLevel().getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(getHitResult().getDirection());
    }
}
