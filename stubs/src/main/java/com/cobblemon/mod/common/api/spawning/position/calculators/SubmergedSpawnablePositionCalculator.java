// Stand-in for the creature mod's submerged position calculator: water at the position, with water or open space above.
package com.cobblemon.mod.common.api.spawning.position.calculators;

import com.cobblemon.mod.common.api.spawning.SpawningZone;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;

public class SubmergedSpawnablePositionCalculator implements SpawnablePositionCalculator {
    @Override
    public String getName() {
        return "submerged";
    }

    @Override
    public boolean fits(SpawningZone zone, BlockPos pos) {
        BlockState at = zone.getBlockState(pos);
        BlockState above = zone.getBlockState(pos.above());
        return at.getFluidState().is(FluidTags.WATER) && above.canBeReplaced();
    }
}
