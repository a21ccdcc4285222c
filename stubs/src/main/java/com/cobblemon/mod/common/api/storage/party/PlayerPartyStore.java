// Stand-in for the creature mod's player party: six slots, filled from the first free one.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public class PlayerPartyStore {
    public static final int SIZE = 6;

    private final UUID playerUuid;
    private final Pokemon[] slots = new Pokemon[SIZE];

    public PlayerPartyStore(UUID playerUuid) {
        this.playerUuid = playerUuid;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    /**
     * False when the party is full or already holds this Pokémon.
     */
    public boolean add(Pokemon pokemon) {
        // Full gives false here, unlike Cobblemon, whose party sends the Pokémon on to the PC.
        PartyPosition position = getFirstAvailablePosition();
        if (position == null || contains(pokemon)) {
            return false;
        }
        slots[position.slot()] = pokemon;
        return true;
    }

    public boolean contains(Pokemon pokemon) {
        for (Pokemon held : slots) {
            if (held == pokemon) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when all six slots are taken.
     */
    public PartyPosition getFirstAvailablePosition() {
        for (int slot = 0; slot < SIZE; slot++) {
            if (slots[slot] == null) {
                return new PartyPosition(slot);
            }
        }
        return null;
    }

    /**
     * The number of slots; empty ones hold null.
     */
    public int size() {
        return SIZE;
    }

    public Pokemon get(int slot) {
        return slot < 0 || slot >= SIZE ? null : slots[slot];
    }
}
