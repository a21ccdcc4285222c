// Stand-in for the creature mod's per-stat value table behind IVs and EVs: values clamped to a maximum, unset stats absent.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PokemonStats implements Iterable<Map.Entry<Stat, Integer>> {
    private final Map<Stat, Integer> values = new LinkedHashMap<>();

    protected abstract int getMaxValue();

    public void set(Stat stat, int value) {
        values.put(stat, Math.max(0, Math.min(getMaxValue(), value)));
    }

    /**
     * Null when the stat was never set.
     */
    public Integer get(Stat stat) {
        return values.get(stat);
    }

    public int getOrDefault(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    @Override
    public Iterator<Map.Entry<Stat, Integer>> iterator() {
        return values.entrySet().iterator();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
