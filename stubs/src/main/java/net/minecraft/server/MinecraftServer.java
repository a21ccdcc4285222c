// Stand-in for the game's server: levels, players, commands, time, and the hooks through which the host's client follows it.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Map<String, net.minecraft.nbt.CompoundTag> savedData;
    private Listener listener = new Listener() {
    };
    private long gameTime;

    /**
     * savedData is the store that outlives a server run (the world's data folder); a restart hands the same map on.
     */
    public MinecraftServer(Map<String, net.minecraft.nbt.CompoundTag> savedData) {
        this.savedData = savedData;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    public Map<String, net.minecraft.nbt.CompoundTag> savedDataStore() {
        return savedData;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public int getTickCount() {
        // The game keeps a separate tick counter; here it is the game time cast to int.
        return (int) gameTime;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void blockUpdated(ServerLevel level, BlockPos pos) {
        listener.blockUpdated(level, pos);
    }

    public void particlesSent(ServerLevel level, ServerLevel.SentParticles particles) {
        listener.particlesSent(level, particles);
    }

    public void onMenuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        listener.menuOpened(player, menu, title);
    }

    /**
     * What a connected client hears from the server.
     */
    public interface Listener {
        default void blockUpdated(ServerLevel level, BlockPos pos) {
        }

        default void particlesSent(ServerLevel level, ServerLevel.SentParticles particles) {
        }

        default void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        }
    }
}
