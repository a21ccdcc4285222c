// Stand-in for the creature mod's spawner config: the spawn buckets and their weights.
package com.cobblemon.mod.common.api.spawning;

import java.util.ArrayList;
import java.util.List;

public class BestSpawnerConfig {
    private final List<SpawnBucket> buckets = new ArrayList<>(List.of(
            new SpawnBucket("common", 94.4F),
            new SpawnBucket("uncommon", 5.0F),
            new SpawnBucket("rare", 0.5F),
            new SpawnBucket("ultra-rare", 0.1F)));

    /**
     * The live list: changing it changes the config.
     */
    public List<SpawnBucket> getBuckets() {
        return buckets;
    }

    public SpawnBucket getBucket(String name) {
        return buckets.stream().filter(bucket -> bucket.getName().equals(name)).findFirst().orElse(null);
    }
}
