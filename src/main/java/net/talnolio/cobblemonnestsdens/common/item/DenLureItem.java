/*
 * An item that carries a fixed DenForm and hands it to a den portal core when used on one. Only a
 * server player applies the lure, and one item is used up when applyLure accepts it, unless the
 * player is in creative (instabuild) mode.
 */
package net.talnolio.cobblemonnestsdens.common.item;

import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DenLureItem extends Item {
    private final DenForm form;

    public DenLureItem(DenForm form, Properties properties) {
        // Forces a stack size of 64, whatever size the passed properties held.
        super(properties.stacksTo(64));
        this.form = form;
    }

    public DenForm getForm() {
        return this.form;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockEntity blockEntity = context.getLevel().getBlockEntity(context.getClickedPos());
        if (!(blockEntity instanceof DenPortalCoreBlockEntity core)) {
            return InteractionResult.PASS;
        }

        // With no server player, for example on the client or with no player at all, the use is
        // reported as SUCCESS and nothing is applied.
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }

        // If the core rejects the lure, the use passes and the item in hand is left unchanged.
        if (!core.applyLure(this.form, player)) {
            return InteractionResult.PASS;
        }

        if (!player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }

        return InteractionResult.CONSUME;
    }
}
