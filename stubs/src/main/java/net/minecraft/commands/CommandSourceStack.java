// Stand-in for the game's command source: who runs a command, with what permission, and where its answers go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final List<String> console;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, List<String> console) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.console = console;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return player != null ? player.serverLevel() : server.overworld();
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            console.add(message.getString());
        }
    }

    /**
     * Marks failures with a "[failure] " prefix on an ordinary system message, where the game
     * styles them red and may keep them from the source.
     */
    public void sendFailure(Component message) {
        sendSystemMessage(Component.literal("[failure] ").append(message));
    }
}
