/*
 * Registers the nest and den world-generation features and holds the keys of their placed
 * features. register() builds each feature through the public factory methods and stores the
 * instance the registry returns in the static fields. Those fields stay null until register() has
 * run. The two placed-feature keys use the same ids as the features they are named after.
 */
package net.talnolio.cobblemonnestsdens.common.worldgen;

import net.talnolio.cobblemonnestsdens.common.worldgen.feature.DenFeature;
import net.talnolio.cobblemonnestsdens.common.worldgen.feature.NestFeature;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class NestsDensWorldgen {
    /**
     * Null until register() runs; after that it holds the registered instance rather than a fresh
     * one.
     */
    public static Feature<NoneFeatureConfiguration> NEST_FEATURE;
    public static Feature<NoneFeatureConfiguration> DEN_FEATURE;

    public static final ResourceKey<PlacedFeature> NEST_PLACED =
            ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.tryParse("cobblemonnestsdens:nest"));
    public static final ResourceKey<PlacedFeature> DEN_PLACED =
            ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.tryParse("cobblemonnestsdens:den"));

    private NestsDensWorldgen() {
    }

    public static void register() {
        // Makes repeat calls a no-op once both features are set. If only one field is set, both
        // registrations are attempted again.
        if (NEST_FEATURE != null && DEN_FEATURE != null) {
            return;
        }

        NEST_FEATURE = Registry.register(
                BuiltInRegistries.FEATURE,
                ResourceLocation.tryParse("cobblemonnestsdens:nest"),
                createNestFeature()
        );

        DEN_FEATURE = Registry.register(
                BuiltInRegistries.FEATURE,
                ResourceLocation.tryParse("cobblemonnestsdens:den"),
                createDenFeature()
        );
    }

    /**
     * Returns a new, unregistered instance on every call. It takes the no-config codec because the
     * feature reads no settings.
     */
    public static Feature<NoneFeatureConfiguration> createNestFeature() {
        return new NestFeature(NoneFeatureConfiguration.CODEC);
    }

    public static Feature<NoneFeatureConfiguration> createDenFeature() {
        return new DenFeature(NoneFeatureConfiguration.CODEC);
    }
}
