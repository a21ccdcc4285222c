// Stand-in for the creature mod's Pokémon properties: parsed from text such as "bidoof level=5 shiny", applied to Pokémon and entities.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class PokemonProperties {
    public static final Companion Companion = new Companion();

    private String species;
    private Integer level;
    private Boolean shiny;
    private IVs ivs;
    private EVs evs;

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Boolean getShiny() {
        return shiny;
    }

    public void setShiny(Boolean shiny) {
        this.shiny = shiny;
    }

    public IVs getIvs() {
        return ivs;
    }

    public void setIvs(IVs ivs) {
        this.ivs = ivs;
    }

    public EVs getEvs() {
        return evs;
    }

    public void setEvs(EVs evs) {
        this.evs = evs;
    }

    public PokemonProperties copy() {
        PokemonProperties copy = new PokemonProperties();
        copy.species = species;
        copy.level = level;
        copy.shiny = shiny;
        copy.ivs = ivs == null ? null : ivs.copy();
        copy.evs = evs == null ? null : evs.copy();
        return copy;
    }

    /**
     * Sets what these properties name on the Pokémon; an unknown species throws.
     */
    public void apply(Pokemon pokemon) {
        if (species != null) {
            Species found = PokemonSpecies.getByName(species);
            if (found == null) {
                throw new IllegalArgumentException("Unknown species: " + species);
            }
            pokemon.setSpecies(found);
        }
        if (level != null) {
            pokemon.setLevel(level);
        }
        if (shiny != null) {
            pokemon.setShiny(shiny);
        }
        if (ivs != null) {
            for (Map.Entry<com.cobblemon.mod.common.api.pokemon.stats.Stat, Integer> entry : ivs) {
                pokemon.setIV(entry.getKey(), entry.getValue());
            }
        }
        if (evs != null) {
            for (Map.Entry<com.cobblemon.mod.common.api.pokemon.stats.Stat, Integer> entry : evs) {
                pokemon.setEV(entry.getKey(), entry.getValue());
            }
        }
    }

    public Pokemon create() {
        Pokemon pokemon = new Pokemon();
        apply(pokemon);
        return pokemon;
    }

    /**
     * The player is the one the Pokémon is made for; it does not change the result here.
     */
    public Pokemon create(ServerPlayer player) {
        return create();
    }

    /**
     * An entity in that level holding a new Pokémon; it is not added to the level.
     */
    public PokemonEntity createEntity(Level level) {
        return new PokemonEntity(level, create());
    }

    public PokemonEntity createEntity(Level level, ServerPlayer player) {
        return new PokemonEntity(level, create(player));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(species == null ? "" : species);
        if (level != null) {
            text.append(" level=").append(level);
        }
        if (shiny != null) {
            text.append(" shiny=").append(shiny);
        }
        return text.toString().trim();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Space-separated: a bare word or "species=" names the species; "level=" (or "lvl="), "shiny" and
         * "shiny=true|false" are read; other keys are ignored.
         */
        public PokemonProperties parse(String text) {
            PokemonProperties properties = new PokemonProperties();
            for (String token : text.trim().split("\\s+")) {
                if (token.isEmpty()) {
                    continue;
                }
                int equals = token.indexOf('=');
                String key = (equals < 0 ? token : token.substring(0, equals)).toLowerCase(Locale.ROOT);
                String value = equals < 0 ? null : token.substring(equals + 1);
                // Only species, level and shiny are read here; Cobblemon's parser also reads keys
                // such as gender and nature, which this stub drops as unknown.
                switch (key) {
                    case "species" -> properties.species = value;
                    case "level", "lvl" -> properties.level = Integer.parseInt(value);
                    case "shiny" -> properties.shiny = value == null || Boolean.parseBoolean(value);
                    default -> {
                        if (value == null && properties.species == null) {
                            properties.species = token.toLowerCase(Locale.ROOT);
                        }
                    }
                }
            }
            return properties;
        }
    }
}
