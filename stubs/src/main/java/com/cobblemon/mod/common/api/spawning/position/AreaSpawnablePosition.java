// Stand-in for the creature mod's spawnable position in a zone: the block position, its biome and the calculator that found it.
package com.cobblemon.mod.common.api.spawning.position;

import com.cobblemon.mod.common.api.spawning.SpawningZone;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

public class AreaSpawnablePosition {
    private final SpawningZone zone;
    private final BlockPos position;
    private final SpawnablePositionCalculator calculator;
    private final Holder<Biome> biome;
    private final ResourceLocation biomeName;

    public AreaSpawnablePosition(SpawningZone zone, BlockPos position, SpawnablePositionCalculator calculator) {
        this.zone = zone;
        this.position = position;
        this.calculator = calculator;
        this.biome = zone.getBiome(position);
        this.biomeName = biome instanceof Holder.Reference<Biome> reference
                ? reference.key().location()
                : zone.getLevel().registryAccess().<Biome>registryOrThrow(Registries.BIOME).getKey(biome.value());
    }

    public SpawningZone getZone() {
        return zone;
    }

    public ServerLevel getLevel() {
        return zone.getLevel();
    }

    public BlockPos getPosition() {
        return position;
    }

    public SpawnablePositionCalculator getCalculator() {
        return calculator;
    }

    public Holder<Biome> getBiome() {
        return biome;
    }

    public ResourceLocation getBiomeName() {
        return biomeName;
    }

    @Override
    public String toString() {
        return calculator.getName() + "@" + position.toShortString() + " in " + biomeName;
    }
}
