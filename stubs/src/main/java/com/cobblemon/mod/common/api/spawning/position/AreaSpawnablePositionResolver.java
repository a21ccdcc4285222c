// Stand-in for the creature mod's position resolver: each free position of the zone that the first fitting calculator accepts.
package com.cobblemon.mod.common.api.spawning.position;

import com.cobblemon.mod.common.api.spawning.SpawningZone;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class AreaSpawnablePositionResolver {
    /**
     * Positions where an entity of the zone stands are skipped; calculators are tried in the order given.
     */
    public List<AreaSpawnablePosition> resolve(PlayerSpawner spawner, List<? extends SpawnablePositionCalculator> calculators, SpawningZone zone) {
        Set<BlockPos> occupied = new HashSet<>();
        for (Vec3 position : zone.getNearbyEntityPositions()) {
            occupied.add(BlockPos.containing(position.x, position.y, position.z));
        }
        List<AreaSpawnablePosition> positions = new ArrayList<>();
        for (int y = zone.getBaseY(); y < zone.getBaseY() + zone.getHeight(); y++) {
            for (int z = zone.getBaseZ(); z < zone.getBaseZ() + zone.getWidth(); z++) {
                for (int x = zone.getBaseX(); x < zone.getBaseX() + zone.getLength(); x++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (occupied.contains(pos)) {
                        continue;
                    }
                    for (SpawnablePositionCalculator calculator : calculators) {
                        if (calculator.fits(zone, pos)) {
                            positions.add(calculator.calculate(zone, pos));
                            break;
                        }
                    }
                }
            }
        }
        return positions;
    }
}
