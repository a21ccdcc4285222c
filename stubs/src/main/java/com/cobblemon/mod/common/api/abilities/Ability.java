// Stand-in for the creature mod's ability of a Pokémon: only its name, e.g. "flamebody".
package com.cobblemon.mod.common.api.abilities;

public final class Ability {
    private final String name;

    public Ability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
