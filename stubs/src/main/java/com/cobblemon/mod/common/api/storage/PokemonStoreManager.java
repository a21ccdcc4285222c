// Stand-in for the creature mod's storage manager: one party and one PC per player UUID, kept in memory.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();
    private final Map<UUID, PCStore> pcs = new HashMap<>();

    public PlayerPartyStore getParty(ServerPlayer player) {
        return getParty(player.getUUID());
    }

    /**
     * Kept only in memory here, unlike Cobblemon, which saves stores with the world.
     */
    public synchronized PlayerPartyStore getParty(UUID playerUuid) {
        return parties.computeIfAbsent(playerUuid, PlayerPartyStore::new);
    }

    public PCStore getPC(ServerPlayer player) {
        return getPC(player.getUUID());
    }

    public synchronized PCStore getPC(UUID playerUuid) {
        return pcs.computeIfAbsent(playerUuid, PCStore::new);
    }
}
