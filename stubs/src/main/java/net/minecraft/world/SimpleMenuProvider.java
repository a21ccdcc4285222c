// Stand-in for the game's simple menu provider.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class SimpleMenuProvider implements MenuProvider {
    private final Component title;
    private final MenuConstructor constructor;

    public SimpleMenuProvider(MenuConstructor constructor, Component title) {
        this.constructor = constructor;
        this.title = title;
    }

    @Override
    public Component getDisplayName() {
        return title;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return constructor.createMenu(containerId, inventory, player);
    }

    @FunctionalInterface
    public interface MenuConstructor {
        AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
    }
}
