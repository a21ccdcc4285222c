// Stand-in for the creature mod's spawnable position calculators: decide whether a zone position is a spawn position of their kind.
package com.cobblemon.mod.common.api.spawning.position.calculators;

import com.cobblemon.mod.common.api.spawning.SpawningZone;
import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePosition;

import java.util.List;

import net.minecraft.core.BlockPos;

public interface SpawnablePositionCalculator {
    Companion Companion = new Companion();

    String getName();

    boolean fits(SpawningZone zone, BlockPos pos);

    default AreaSpawnablePosition calculate(SpawningZone zone, BlockPos pos) {
        return new AreaSpawnablePosition(zone, pos, this);
    }

    final class Companion {
        public final SpawnablePositionCalculator GROUNDED = new GroundedSpawnablePositionCalculator();
        public final SpawnablePositionCalculator SUBMERGED = new SubmergedSpawnablePositionCalculator();

        private Companion() {
        }

        /**
         * Grounded first, then submerged.
         */
        public List<SpawnablePositionCalculator> getPrioritizedAreaCalculators() {
            return List.of(GROUNDED, SUBMERGED);
        }
    }
}
