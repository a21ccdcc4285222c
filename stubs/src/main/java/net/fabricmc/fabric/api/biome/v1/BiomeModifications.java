// Stand-in for the loader API's biome modifications: records added features; the host asks which apply to a biome.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModifications {
    private static final List<Addition> ADDITIONS = new ArrayList<>();

    private BiomeModifications() {
    }

    public static void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        ADDITIONS.add(new Addition(selector, step, feature));
    }

    /**
     * A new process: the loader starts with no modifications.
     */
    public static void reset() {
        ADDITIONS.clear();
    }

    /**
     * The added features that select this biome, in generation step order.
     */
    public static List<Addition> featuresFor(Holder<Biome> biome) {
        BiomeSelectionContext context = new BiomeSelectionContext(biome);
        return ADDITIONS.stream().filter(addition -> addition.selector().test(context))
                .sorted(java.util.Comparator.comparing(Addition::step)).toList();
    }

    public record Addition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
    }
}
