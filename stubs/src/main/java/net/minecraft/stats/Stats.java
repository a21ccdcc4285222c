// Stand-in for the game's statistics: the custom movement statistics in centimetres.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("custom");
    public static final ResourceLocation WALK_ONE_CM = ResourceLocation.withDefaultNamespace("walk_one_cm");
    public static final ResourceLocation SPRINT_ONE_CM = ResourceLocation.withDefaultNamespace("sprint_one_cm");
    public static final ResourceLocation CROUCH_ONE_CM = ResourceLocation.withDefaultNamespace("crouch_one_cm");
    public static final ResourceLocation CLIMB_ONE_CM = ResourceLocation.withDefaultNamespace("climb_one_cm");
    public static final ResourceLocation FLY_ONE_CM = ResourceLocation.withDefaultNamespace("fly_one_cm");
    public static final ResourceLocation SWIM_ONE_CM = ResourceLocation.withDefaultNamespace("swim_one_cm");

    private Stats() {
    }
}
