// Stand-in for the creature mod's pre-evolution link of a species: the id of the species it evolves from.
package com.cobblemon.mod.common.pokemon.evolution;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.resources.ResourceLocation;

public record PreEvolution(ResourceLocation speciesId) {
    /**
     * Null when that species is not registered.
     */
    public Species getSpecies() {
        return PokemonSpecies.getByIdentifier(speciesId);
    }
}
