// Stand-in for the creature mod's spawn cause: the spawner and the entity that prompted the spawn.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;

import net.minecraft.world.entity.Entity;

public class SpawnCause {
    private final PlayerSpawner spawner;
    private final Entity entity;

    public SpawnCause(PlayerSpawner spawner, Entity entity) {
        this.spawner = spawner;
        this.entity = entity;
    }

    public PlayerSpawner getSpawner() {
        return spawner;
    }

    public Entity getEntity() {
        return entity;
    }
}
