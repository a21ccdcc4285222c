// Stand-in for the creature mod's individual values: 0 to 31 per stat.
package com.cobblemon.mod.common.pokemon;

public class IVs extends PokemonStats {
    public static final int MAX_VALUE = 31;

    @Override
    protected int getMaxValue() {
        return MAX_VALUE;
    }

    public IVs copy() {
        IVs copy = new IVs();
        forEach(entry -> copy.set(entry.getKey(), entry.getValue()));
        return copy;
    }
}
