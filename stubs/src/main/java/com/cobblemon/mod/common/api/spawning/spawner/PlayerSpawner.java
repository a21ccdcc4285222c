// Stand-in for the creature mod's per-player spawner: its pool, position resolver, selector and influences.
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.api.spawning.SpawnPool;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePositionResolver;
import com.cobblemon.mod.common.api.spawning.selection.SpawningSelector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerSpawner {
    private final ServerPlayer player;
    private final SpawnPool spawnPool;
    private final AreaSpawnablePositionResolver resolver = new AreaSpawnablePositionResolver();
    private final SpawningSelector selector = new SpawningSelector();
    private final List<SpawningInfluence> influences = new ArrayList<>();

    public PlayerSpawner(ServerPlayer player, SpawnPool spawnPool) {
        this.player = player;
        this.spawnPool = spawnPool;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public SpawnPool getSpawnPool() {
        return spawnPool;
    }

    public AreaSpawnablePositionResolver getResolver() {
        return resolver;
    }

    public SpawningSelector getSelector() {
        return selector;
    }

    /**
     * The live list: influences added here apply to this spawner.
     */
    public List<SpawningInfluence> getInfluences() {
        return influences;
    }
}
