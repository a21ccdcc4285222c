// Stand-in for the game's block item: using it on a block places its block against the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext placeContext = new BlockPlaceContext(context);
        Level level = placeContext.getLevel();
        BlockPos pos = placeContext.getClickedPos();
        if (!level.getBlockState(pos).canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.getStateForPlacement(placeContext);
        if (state == null || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
            return InteractionResult.FAIL;
        }
        // Here no placement sound is played and no entity collision is checked, unlike the game's
        // BlockItem.
        block.setPlacedBy(level, pos, level.getBlockState(pos), placeContext.getPlayer(), placeContext.getItemInHand());
        if (placeContext.getPlayer() == null || !placeContext.getPlayer().getAbilities().instabuild) {
            placeContext.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
