// Stand-in for the creature mod's player extension functions: only the attached spawner lookup.
package com.cobblemon.mod.common.util;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerExtensionsKt {
    private PlayerExtensionsKt() {
    }

    /**
     * The spawner attached to this player through {@link Cobblemon#attachSpawner}, or null when none is.
     */
    public static PlayerSpawner getSpawner(ServerPlayer player) {
        return Cobblemon.INSTANCE.getPlayerSpawner(player);
    }
}
