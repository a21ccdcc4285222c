// Stand-in for the game's client game mode: sends the player's menu button presses to the server player it plays.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /**
     * What the server does with the press: only for the menu still open there, and changes are sent back when handled.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        // Handled at once here; the game sends a packet.
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId != containerId || serverPlayer.isSpectator() || !menu.stillValid(serverPlayer)) {
            return;
        }
        if (menu.clickMenuButton(serverPlayer, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
