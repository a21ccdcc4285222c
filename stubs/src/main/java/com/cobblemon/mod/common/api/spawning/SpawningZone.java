// Stand-in for the creature mod's spawning zone: a snapshot of the blocks and biomes of a box of the level, with the entity positions in it.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SpawningZone {
    private final SpawnCause cause;
    private final ServerLevel level;
    private final int baseX;
    private final int baseY;
    private final int baseZ;
    private final int length;
    private final int height;
    private final int width;
    /**
     * One layer more below and above the box, so that each position in it can see its floor and its headroom.
     */
    private final BlockState[] blocks;
    private final Holder<Biome>[] biomes;
    private List<Vec3> nearbyEntityPositions;
    private final List<SpawningInfluence> unconditionalInfluences = new ArrayList<>();

    public SpawningZone(SpawnCause cause, ServerLevel level, int baseX, int baseY, int baseZ, int length, int height, int width,
                        BlockState[] blocks, Holder<Biome>[] biomes, List<Vec3> nearbyEntityPositions) {
        this.cause = cause;
        this.level = level;
        this.baseX = baseX;
        this.baseY = baseY;
        this.baseZ = baseZ;
        this.length = length;
        this.height = height;
        this.width = width;
        this.blocks = blocks;
        this.biomes = biomes;
        this.nearbyEntityPositions = nearbyEntityPositions;
    }

    public SpawnCause getCause() {
        return cause;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public int getBaseX() {
        return baseX;
    }

    public int getBaseY() {
        return baseY;
    }

    public int getBaseZ() {
        return baseZ;
    }

    public int getLength() {
        return length;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isInside(BlockPos pos) {
        return pos.getX() >= baseX && pos.getX() < baseX + length
                && pos.getY() >= baseY && pos.getY() < baseY + height
                && pos.getZ() >= baseZ && pos.getZ() < baseZ + width;
    }

    /**
     * From the snapshot for the box and the layers just below and above it; elsewhere from the level.
     */
    public BlockState getBlockState(BlockPos pos) {
        int dx = pos.getX() - baseX;
        int dy = pos.getY() - baseY + 1;
        int dz = pos.getZ() - baseZ;
        if (dx < 0 || dx >= length || dy < 0 || dy >= height + 2 || dz < 0 || dz >= width) {
            return level.getBlockState(pos);
        }
        return blocks[blockIndex(dx, dy, dz, length, height + 2)];
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        if (!isInside(pos)) {
            return level.getBiome(pos);
        }
        return biomes[blockIndex(pos.getX() - baseX, pos.getY() - baseY, pos.getZ() - baseZ, length, height)];
    }

    public List<Vec3> getNearbyEntityPositions() {
        return nearbyEntityPositions;
    }

    public void setNearbyEntityPositions(List<Vec3> nearbyEntityPositions) {
        this.nearbyEntityPositions = nearbyEntityPositions;
    }

    /**
     * Influences that apply to the whole zone; empty unless something adds one.
     */
    public List<SpawningInfluence> getUnconditionalInfluences() {
        return unconditionalInfluences;
    }

    static int blockIndex(int dx, int dy, int dz, int length, int layers) {
        return (dz * layers + dy) * length + dx;
    }
}
