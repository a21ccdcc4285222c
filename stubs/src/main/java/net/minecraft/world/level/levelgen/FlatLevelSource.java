// Stand-in for the game's flat world generator: bedrock, stone and dirt below a grass surface at a fixed height.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    /**
     * Always decodes these fixed heights, whereas the game's codec reads the flat layer settings.
     */
    public static final MapCodec<FlatLevelSource> CODEC = MapCodec.unit(() -> new FlatLevelSource(-61, -64));
    private final int surfaceY;
    private final int bottomY;

    public FlatLevelSource(int surfaceY, int bottomY) {
        this.surfaceY = surfaceY;
        this.bottomY = bottomY;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public BlockState getBaseBlock(BlockPos pos) {
        int y = pos.getY();
        if (y > surfaceY || y < bottomY) {
            return Blocks.AIR.defaultBlockState();
        }
        if (y == bottomY) {
            return Blocks.BEDROCK.defaultBlockState();
        }
        return (y == surfaceY ? Blocks.GRASS_BLOCK : y > surfaceY - 3 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
    }
}
