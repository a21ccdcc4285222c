// Stand-in for the game's chunk: only its position is read.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public record ChunkAccess(ChunkPos chunkPos) {
    public ChunkPos getPos() {
        return chunkPos;
    }
}
