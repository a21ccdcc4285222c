// Stand-in for the game's per-player statistics counter.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts stay in memory; the game's counter also writes them to disk.
 */
public class ServerStatsCounter {
    private final Map<StatType<?>, Map<Object, Integer>> values = new HashMap<>();

    public <T> int getValue(StatType<T> type, T stat) {
        return values.getOrDefault(type, Map.of()).getOrDefault(stat, 0);
    }

    /**
     * Reading the player's saved statistics.
     */
    public void loadFrom(ServerStatsCounter saved) {
        saved.values.forEach((type, stats) -> values.put(type, new HashMap<>(stats)));
    }

    public <T> void increment(StatType<T> type, T stat, int amount) {
        values.computeIfAbsent(type, ignored -> new HashMap<>()).merge(stat, amount, Integer::sum);
    }
}
