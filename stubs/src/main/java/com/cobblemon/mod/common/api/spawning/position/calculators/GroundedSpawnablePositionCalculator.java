// Stand-in for the creature mod's grounded position calculator: a solid block below, dry replaceable space at the position and above.
package com.cobblemon.mod.common.api.spawning.position.calculators;

import com.cobblemon.mod.common.api.spawning.SpawningZone;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class GroundedSpawnablePositionCalculator implements SpawnablePositionCalculator {
    @Override
    public String getName() {
        return "grounded";
    }

    @Override
    public boolean fits(SpawningZone zone, BlockPos pos) {
        BlockState below = zone.getBlockState(pos.below());
        BlockState at = zone.getBlockState(pos);
        BlockState above = zone.getBlockState(pos.above());
        return !below.isAir() && below.getBlock().properties().hasCollision()
                && at.canBeReplaced() && at.getFluidState().isEmpty()
                && above.canBeReplaced() && above.getFluidState().isEmpty();
    }
}
