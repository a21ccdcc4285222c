// Stand-in for the creature mod's spawn bucket: a rarity tier (common, uncommon, rare, ultra-rare) with its weight.
package com.cobblemon.mod.common.api.spawning;

public final class SpawnBucket {
    private final String name;
    private final float weight;

    public SpawnBucket(String name, float weight) {
        this.name = name;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public float getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return name + "(" + weight + ")";
    }
}
