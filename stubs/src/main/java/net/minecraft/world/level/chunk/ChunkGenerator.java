// Stand-in for the game's chunk generator: the base block of every position before anything is placed, and its codec.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkGenerator {
    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public abstract BlockState getBaseBlock(BlockPos pos);
}
