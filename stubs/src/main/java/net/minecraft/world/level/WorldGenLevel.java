// Stand-in for the game's world generation view of a level: what the mod's features call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public interface WorldGenLevel extends BlockGetter {
    ServerLevel getLevel();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    Holder<Biome> getBiome(BlockPos pos);

    int getHeight(Heightmap.Types type, int x, int z);

    BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos);

    int getMinBuildHeight();

    int getMaxBuildHeight();

    RandomSource getRandom();
}
