// Stand-in for the loader API's biome selection context.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public record BiomeSelectionContext(Holder<Biome> biome) {
    public boolean hasTag(TagKey<Biome> tag) {
        return biome.is(tag);
    }
}
