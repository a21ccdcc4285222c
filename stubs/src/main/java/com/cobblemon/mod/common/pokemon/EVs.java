// Stand-in for the creature mod's effort values: 0 to 252 per stat.
package com.cobblemon.mod.common.pokemon;

public class EVs extends PokemonStats {
    public static final int MAX_STAT_VALUE = 252;

    @Override
    protected int getMaxValue() {
        return MAX_STAT_VALUE;
    }

    public EVs copy() {
        EVs copy = new EVs();
        forEach(entry -> copy.set(entry.getKey(), entry.getValue()));
        return copy;
    }
}
