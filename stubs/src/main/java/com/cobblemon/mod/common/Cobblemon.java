// Stand-in for the creature mod's main object: storage, config, spawning zone generator, best spawner and the spawners attached to players.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.spawning.BestSpawner;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.SpawningZoneGenerator;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.config.CobblemonConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();
    private final CobblemonConfig config = new CobblemonConfig();
    private final SpawningZoneGenerator spawningZoneGenerator = new SpawningZoneGenerator();
    private final BestSpawner bestSpawner = new BestSpawner();
    private final Map<UUID, PlayerSpawner> playerSpawners = new HashMap<>();

    private Cobblemon() {
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }

    public CobblemonConfig getConfig() {
        return config;
    }

    public SpawningZoneGenerator getSpawningZoneGenerator() {
        return spawningZoneGenerator;
    }

    public BestSpawner getBestSpawner() {
        return bestSpawner;
    }

    /**
     * Gives the player a spawner on the world pool (what the creature mod does when a player joins) and returns it.
     */
    public PlayerSpawner attachSpawner(ServerPlayer player) {
        PlayerSpawner spawner = new PlayerSpawner(player, CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL());
        playerSpawners.put(player.getUUID(), spawner);
        return spawner;
    }

    public void detachSpawner(ServerPlayer player) {
        playerSpawners.remove(player.getUUID());
    }

    public PlayerSpawner getPlayerSpawner(ServerPlayer player) {
        return playerSpawners.get(player.getUUID());
    }
}
