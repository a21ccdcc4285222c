// Stand-in for the game's dimension type: the build height range and the logical height (below a ceiling, if any).
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, int logicalHeight) {
}
