// Stand-in for the creature mod's spawning zone generator: reads the blocks, biomes and entities of the input box from its level.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;
import com.cobblemon.mod.common.api.spawning.spawner.SpawningZoneInput;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpawningZoneGenerator {
    @SuppressWarnings("unchecked")
    public SpawningZone generate(PlayerSpawner spawner, SpawningZoneInput input) {
        ServerLevel level = input.level();
        int length = input.length();
        int height = input.height();
        int width = input.width();
        BlockState[] blocks = new BlockState[length * (height + 2) * width];
        Holder<Biome>[] biomes = new Holder[length * height * width];
        for (int dz = 0; dz < width; dz++) {
            for (int dy = -1; dy <= height; dy++) {
                for (int dx = 0; dx < length; dx++) {
                    BlockPos pos = new BlockPos(input.baseX() + dx, input.baseY() + dy, input.baseZ() + dz);
                    blocks[SpawningZone.blockIndex(dx, dy + 1, dz, length, height + 2)] = level.getBlockState(pos);
                    if (dy >= 0 && dy < height) {
                        biomes[SpawningZone.blockIndex(dx, dy, dz, length, height)] = level.getBiome(pos);
                    }
                }
            }
        }
        AABB box = new AABB(input.baseX(), input.baseY(), input.baseZ(),
                input.baseX() + length, input.baseY() + height, input.baseZ() + width);
        List<Vec3> entityPositions = level.getEntitiesOfClass(Entity.class, box).stream().map(Entity::position).toList();
        return new SpawningZone(input.cause(), level, input.baseX(), input.baseY(), input.baseZ(), length, height, width,
                blocks, biomes, entityPositions);
    }
}
