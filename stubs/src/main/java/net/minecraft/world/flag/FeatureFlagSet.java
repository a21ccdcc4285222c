// Stand-in for the game's feature flag set.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
