// Stand-in for the creature mod's spawning influence: may change the bucket weights before a bucket is chosen.
package com.cobblemon.mod.common.api.spawning.influence;

import com.cobblemon.mod.common.api.spawning.SpawnBucket;

import java.util.Map;

public interface SpawningInfluence {
    default void affectBucketWeights(Map<SpawnBucket, Float> bucketWeights) {
    }
}
