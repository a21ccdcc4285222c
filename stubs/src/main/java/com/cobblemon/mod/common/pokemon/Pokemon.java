// Stand-in for the creature mod's Pokémon: species, level, IVs/EVs, shininess, caught ball, ability and current health.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokeball.PokeBall;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class Pokemon {
    public static final int MAX_LEVEL = 100;

    private final UUID uuid = UUID.randomUUID();
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();
    private Species species;
    private int level = 1;
    private boolean shiny;
    private PokeBall caughtBall = PokeBalls.INSTANCE.getPOKE_BALL();
    private Ability ability;
    private int currentHealth;

    /**
     * A fresh Pokémon has no species yet, random IVs, zero EVs, level 1 and full health.
     */
    public Pokemon() {
        for (Stat stat : Stats.Companion.getPERMANENT()) {
            ivs.set(stat, ThreadLocalRandom.current().nextInt(IVs.MAX_VALUE + 1));
            evs.set(stat, 0);
        }
        currentHealth = getMaxHealth();
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    /**
     * Also gives the species' ability.
     */
    public void setSpecies(Species species) {
        this.species = species;
        this.ability = species == null || species.getAbilityName() == null ? null : new Ability(species.getAbilityName());
    }

    public int getLevel() {
        return level;
    }

    /**
     * Clamped to 1..100; a Pokémon at full health stays at full health.
     */
    public void setLevel(int level) {
        boolean fullHealth = currentHealth >= getMaxHealth();
        this.level = Math.max(1, Math.min(MAX_LEVEL, level));
        currentHealth = fullHealth ? getMaxHealth() : Math.min(currentHealth, getMaxHealth());
    }

    public IVs getIvs() {
        return ivs;
    }

    public EVs getEvs() {
        return evs;
    }

    public void setIV(Stat stat, int value) {
        ivs.set(stat, value);
    }

    public void setEV(Stat stat, int value) {
        evs.set(stat, value);
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public PokeBall getCaughtBall() {
        return caughtBall;
    }

    public void setCaughtBall(PokeBall caughtBall) {
        this.caughtBall = caughtBall;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    /**
     * 10 plus 2 per level.
     */
    public int getMaxHealth() {
        // The mod derives maximum HP from base stats, IVs, EVs and level, while this stub ignores
        // everything but level.
        return 10 + 2 * level;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public void setCurrentHealth(int currentHealth) {
        this.currentHealth = Math.max(0, Math.min(getMaxHealth(), currentHealth));
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public RenderablePokemon asRenderablePokemon() {
        return new RenderablePokemon(species);
    }

    @Override
    public String toString() {
        return (species == null ? "no species" : species.getName()) + " lv" + level + (shiny ? " shiny" : "");
    }
}
