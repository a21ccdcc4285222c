// Stand-in for the creature mod's spawn detail: a bucket, a weight and the biomes (ids or "#namespace:tag" references) where it applies.
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePosition;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public abstract class SpawnDetail {
    private final String bucket;
    private final float weight;
    private final List<String> biomes;

    protected SpawnDetail(String bucket, float weight, List<String> biomes) {
        this.bucket = bucket;
        this.weight = weight;
        this.biomes = List.copyOf(biomes);
    }

    /**
     * The name of the bucket this detail belongs to.
     */
    public String getBucket() {
        return bucket;
    }

    public float getWeight() {
        return weight;
    }

    public List<String> getBiomes() {
        return biomes;
    }

    /**
     * True when the position's biome is one of the listed ids or in one of the listed tags; a detail without
     * biomes fits everywhere.
     */
    public boolean isSatisfiedBy(AreaSpawnablePosition position) {
        if (biomes.isEmpty()) {
            return true;
        }
        for (String entry : biomes) {
            if (entry.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.tryParse(entry.substring(1));
                if (tag != null && position.getBiome().is(TagKey.<Biome>create(Registries.BIOME, tag))) {
                    return true;
                }
            } else if (position.getBiomeName().equals(ResourceLocation.tryParse(entry))) {
                return true;
            }
        }
        return false;
    }
}
