/*
 * Provides a chunk generator that fills every base position with air. Its codec stores no fields,
 * so a saved generator always decodes to a fresh instance.
 */
package net.talnolio.cobblemonnestsdens.common.dimension;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Generates nothing: den rooms are built by DenInstanceManager into an empty world.
 */
public class DenVoidChunkGenerator extends ChunkGenerator {
    /**
     * MapCodec.unit writes nothing and decodes by calling the no-argument constructor.
     */
    public static final MapCodec<DenVoidChunkGenerator> CODEC = MapCodec.unit(DenVoidChunkGenerator::new);

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public BlockState getBaseBlock(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }
}
