// Stand-in for the creature mod's render view of a Pokémon: only its species.
package com.cobblemon.mod.common.pokemon;

public record RenderablePokemon(Species species) {
    public Species getSpecies() {
        return species;
    }
}
