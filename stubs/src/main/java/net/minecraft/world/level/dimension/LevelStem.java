// Stand-in for the game's dimension entry: a dimension type and a chunk generator.
package net.minecraft.world.level.dimension;

import net.minecraft.world.level.chunk.ChunkGenerator;

public record LevelStem(DimensionType type, ChunkGenerator generator) {
}
