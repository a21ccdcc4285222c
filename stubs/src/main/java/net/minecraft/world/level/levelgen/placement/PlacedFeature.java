// Stand-in for the game's placed feature: a feature with its configuration (placement modifiers are not read).
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record PlacedFeature(Feature<FeatureConfiguration> feature, FeatureConfiguration config) {
}
