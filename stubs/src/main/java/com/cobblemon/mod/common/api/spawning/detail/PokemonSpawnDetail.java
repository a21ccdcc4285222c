// Stand-in for the creature mod's Pokémon spawn detail: the properties of the Pokémon it spawns.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;

import java.util.List;

public class PokemonSpawnDetail extends SpawnDetail {
    private final PokemonProperties pokemon;

    public PokemonSpawnDetail(PokemonProperties pokemon, String bucket, float weight, List<String> biomes) {
        super(bucket, weight, biomes);
        this.pokemon = pokemon;
    }

    /**
     * The properties are parsed from text such as "bidoof level=3".
     */
    public PokemonSpawnDetail(String pokemon, String bucket, float weight, List<String> biomes) {
        this(PokemonProperties.Companion.parse(pokemon), bucket, weight, biomes);
    }

    public PokemonProperties getPokemon() {
        return pokemon;
    }

    @Override
    public String toString() {
        return "PokemonSpawnDetail[" + pokemon + ", " + getBucket() + ", " + getWeight() + "]";
    }
}
