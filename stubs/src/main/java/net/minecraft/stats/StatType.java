// Stand-in for the game's statistic type.
package net.minecraft.stats;

public record StatType<T>(String name) {
}
