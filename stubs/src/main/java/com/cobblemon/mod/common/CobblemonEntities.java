// Stand-in for the creature mod's entity types: the Pokémon entity.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.world.entity.EntityType;

public final class CobblemonEntities {
    public static final EntityType<PokemonEntity> POKEMON = new EntityType<>("cobblemon:pokemon", PokemonEntity::new);

    private CobblemonEntities() {
    }
}
