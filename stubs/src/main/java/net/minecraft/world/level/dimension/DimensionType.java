// Stand-in for the game's dimension type: only the build height range.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height) {
}
