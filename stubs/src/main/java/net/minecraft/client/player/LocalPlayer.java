// Stand-in for the game's client player: the client copy of the server player it mirrors (position, look, inventory).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        follow();
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /**
     * What the server tells the client about its player: where it is, where it looks and what it carries.
     */
    public void follow() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
        Inventory mine = getInventory();
        Inventory theirs = serverPlayer.getInventory();
        for (int slot = 0; slot < theirs.getContainerSize(); slot++) {
            mine.setItem(slot, theirs.getItem(slot).copy());
        }
        mine.selected = theirs.selected;
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    /**
     * Forwarded to the server player here. The game's client player shows the message itself.
     */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        serverPlayer.displayClientMessage(message, actionBar);
    }
}
