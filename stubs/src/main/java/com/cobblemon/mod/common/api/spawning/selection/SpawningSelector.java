// Stand-in for the creature mod's spawn selector: weighs the pool's details of a bucket that fit any of the given positions.
package com.cobblemon.mod.common.api.spawning.selection;

import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePosition;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpawningSelector {
    /**
     * Each detail of the bucket that at least one position satisfies, with its weight divided by the total weight of
     * those details, so the values sum to 1; empty when none fits. Pool order is kept.
     */
    public Map<SpawnDetail, Float> getProbabilities(PlayerSpawner spawner, SpawnBucket bucket, List<AreaSpawnablePosition> positions) {
        Map<SpawnDetail, Float> weights = new LinkedHashMap<>();
        float total = 0.0F;
        for (SpawnDetail detail : spawner.getSpawnPool().getDetails()) {
            if (!detail.getBucket().equals(bucket.getName()) || detail.getWeight() <= 0.0F) {
                continue;
            }
            if (positions.stream().anyMatch(detail::isSatisfiedBy)) {
                weights.put(detail, detail.getWeight());
                total += detail.getWeight();
            }
        }
        Map<SpawnDetail, Float> probabilities = new LinkedHashMap<>();
        for (Map.Entry<SpawnDetail, Float> entry : weights.entrySet()) {
            probabilities.put(entry.getKey(), entry.getValue() / total);
        }
        return probabilities;
    }
}
