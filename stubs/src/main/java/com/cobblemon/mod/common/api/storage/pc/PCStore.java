// Stand-in for the creature mod's PC storage: a fixed number of boxes of 30 slots, filled from the first free one.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public class PCStore {
    public static final int BOX_SIZE = 30;
    /**
     * Two boxes in this stub, unlike Cobblemon, whose configured default is 30.
     */
    public static final int DEFAULT_BOXES = 2;

    private final UUID playerUuid;
    private final int boxes;
    private final Pokemon[] slots;

    public PCStore(UUID playerUuid) {
        this(playerUuid, DEFAULT_BOXES);
    }

    public PCStore(UUID playerUuid, int boxes) {
        this.playerUuid = playerUuid;
        this.boxes = boxes;
        this.slots = new Pokemon[boxes * BOX_SIZE];
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public int getBoxCount() {
        return boxes;
    }

    /**
     * False when every box is full or the PC already holds this Pokémon.
     */
    public boolean add(Pokemon pokemon) {
        PCPosition position = getFirstAvailablePosition();
        if (position == null || contains(pokemon)) {
            return false;
        }
        slots[position.box() * BOX_SIZE + position.slot()] = pokemon;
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
     * Null when every box is full.
     */
    public PCPosition getFirstAvailablePosition() {
        for (int index = 0; index < slots.length; index++) {
            if (slots[index] == null) {
                return new PCPosition(index / BOX_SIZE, index % BOX_SIZE);
            }
        }
        return null;
    }

    /**
     * The number of slots over all boxes; empty ones hold null.
     */
    public int size() {
        return slots.length;
    }

    /**
     * By slot index over all boxes, box after box.
     */
    public Pokemon get(int index) {
        return index < 0 || index >= slots.length ? null : slots[index];
    }
}
