/*
 * Decides whether a world-generation call places one nest block, and where. place first rolls
 * against the configured rarity. It then picks a variant from biome tags and asks findPlacementPos
 * for a spot: water variants use the ocean-floor heightmap, Nether and End variants scan downward,
 * and other variants may try a shallow cave scan before using the surface heightmap. canPlace is
 * the shared test used inside both scans and again as the last check before the block is set, so
 * even a heightmap spot can still be rejected. Rejected placements of the two water variants are
 * logged at debug level.
 */
package net.talnolio.cobblemonnestsdens.common.worldgen.feature;

import com.mojang.serialization.Codec;

import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.common.block.NestStructureBlock;
import net.talnolio.cobblemonnestsdens.common.block.NestVariant;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.worldgen.NestsDensBiomeTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places a single Nest Structure Block of the biome-appropriate variant at a
 * world-generation position. Ocean and river nests go on the underwater floor; other
 * overworld nests may use a near-surface cave floor before falling back to the surface.
 * Nether and End nests search downward for an open spot before using the surface.
 */
public class NestFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Limits how far below the surface the cave scan may reach; the scan starts 8 blocks down, so
     * it covers at most 25 heights.
     */
    private static final int CAVE_SEARCH_DEPTH = 32;

    public NestFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // nextInt(n) returns 0 for one value in n, so a configured value of 20 lets roughly one
        // call in 20 go on, and a value of 1 lets every call through.
        if (context.random().nextInt(NestsDensConfig.nestRarityChance()) != 0) {
            return false;
        }

        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();

        NestVariant variant = this.resolveVariant(level, origin);
        if (variant == null) {
            return false;
        }

        // CAVE nests always ask for the cave scan; every other variant asks for it on about 35% of
        // calls.
        BlockPos placementPos = this.findPlacementPos(level, origin, variant,
                variant == NestVariant.CAVE || context.random().nextFloat() < 0.35F);
        if (placementPos == null) {
            if (isAquatic(variant)) NestsAndDens.LOGGER.debug("[{}] NestFeature rejected aquatic origin {} variant {} because no underwater floor placement was found", NestsAndDens.MODID, origin, variant);
            return false;
        }

        // The waterlogged state comes from the fluid already at the spot, so nests placed on an
        // ocean or river floor keep their water.
        BlockState nestState = NestsDensBlocks.NEST_STRUCTURE.defaultBlockState()
                .setValue(NestStructureBlock.VARIANT, variant)
                .setValue(NestStructureBlock.WATERLOGGED, level.getFluidState(placementPos).is(FluidTags.WATER));
        // The check is repeated here because the surface-heightmap fallback and the ocean-floor
        // path in findPlacementPos return positions without testing the block below.
        if (!this.canPlace(level, placementPos)) {
            if (isAquatic(variant)) {
                BlockState stateAtPos = level.getBlockState(placementPos);
                BlockState belowState = level.getBlockState(placementPos.below());
                NestsAndDens.LOGGER.debug("[{}] NestFeature rejected aquatic origin {} variant {} placement {} because target {} fluid {} below {} fluid {}", NestsAndDens.MODID, origin, variant,
                        placementPos, stateAtPos, level.getFluidState(placementPos), belowState, level.getFluidState(placementPos.below()));
            }
            return false;
        }

        // UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(placementPos, nestState, Block.UPDATE_ALL);
        return true;
    }

    /**
     * The first matching tag wins, so a biome tagged both OCEAN_NESTS and BEACH_NESTS gives OCEAN.
     * If the biome at the origin matches nothing, the biome at the top of the same column is tried
     * with a different order and without the Nether and End tags. A null result makes place give
     * up.
     */
    private NestVariant resolveVariant(WorldGenLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        if (biome.is(NestsDensBiomeTags.NETHER_NESTS)) return NestVariant.NETHER;
        if (biome.is(NestsDensBiomeTags.END_NESTS)) return NestVariant.END;

        if (biome.is(NestsDensBiomeTags.OCEAN_NESTS)) return NestVariant.OCEAN;
        if (biome.is(NestsDensBiomeTags.RIVER_NESTS)) return NestVariant.RIVER;
        if (biome.is(NestsDensBiomeTags.BEACH_NESTS)) return NestVariant.BEACH;
        if (biome.is(NestsDensBiomeTags.CAVE_NESTS)) return NestVariant.CAVE;
        if (biome.is(NestsDensBiomeTags.MUSHROOM_NESTS)) return NestVariant.MUSHROOM;
        if (biome.is(NestsDensBiomeTags.DESERT_NESTS)) return NestVariant.DESERT;
        if (biome.is(NestsDensBiomeTags.MOUNTAIN_NESTS)) return NestVariant.MOUNTAIN;
        if (biome.is(NestsDensBiomeTags.TUNDRA_NESTS)) return NestVariant.TUNDRA;
        if (biome.is(NestsDensBiomeTags.FOREST_NESTS)) return NestVariant.FOREST;

        // WORLD_SURFACE_WG gives the position just above the highest non-air block in the column.
        BlockPos surfacePos = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, pos);
        Holder<Biome> surfaceBiome = level.getBiome(surfacePos);
        if (surfaceBiome.is(NestsDensBiomeTags.OCEAN_NESTS)) return NestVariant.OCEAN;
        if (surfaceBiome.is(NestsDensBiomeTags.RIVER_NESTS)) return NestVariant.RIVER;
        if (surfaceBiome.is(NestsDensBiomeTags.BEACH_NESTS)) return NestVariant.BEACH;
        if (surfaceBiome.is(NestsDensBiomeTags.CAVE_NESTS)) return NestVariant.CAVE;
        if (surfaceBiome.is(NestsDensBiomeTags.MOUNTAIN_NESTS)) return NestVariant.MOUNTAIN;
        if (surfaceBiome.is(NestsDensBiomeTags.TUNDRA_NESTS)) return NestVariant.TUNDRA;
        if (surfaceBiome.is(NestsDensBiomeTags.FOREST_NESTS)) return NestVariant.FOREST;
        if (surfaceBiome.is(NestsDensBiomeTags.DESERT_NESTS)) return NestVariant.DESERT;
        if (surfaceBiome.is(NestsDensBiomeTags.MUSHROOM_NESTS)) return NestVariant.MUSHROOM;

        return null;
    }

    private BlockPos findPlacementPos(WorldGenLevel level, BlockPos origin, NestVariant variant, boolean preferCave) {
        // OCEAN_FLOOR_WG ignores fluids, so floorPos is the first block above the seabed. An ocean
        // or river column with no water there, such as a dry shore, yields null and no nest.
        if (variant == NestVariant.OCEAN || variant == NestVariant.RIVER) {
            BlockPos floorPos = level.getHeightmapPos(Heightmap.Types.OCEAN_FLOOR_WG, origin);
            return level.getFluidState(floorPos).is(FluidTags.WATER) ? floorPos : null;
        }

        // If the downward scan finds nothing, these variants skip the cave scan and fall through
        // to the surface heightmap.
        if (variant == NestVariant.NETHER || variant == NestVariant.END) {
            BlockPos placement = this.findOpenSurfacePlacement(level, origin);
            if (placement != null) return placement;
        }

        // BEACH nests never use the cave scan.
        if (preferCave && variant != NestVariant.NETHER && variant != NestVariant.END && variant != NestVariant.BEACH) {
            BlockPos cavePos = this.findCavePlacement(level, origin);
            if (cavePos != null) return cavePos;
        }

        return level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, origin);
    }

    /**
     * Scans down from the surface, capped two below the logical height (under the Nether's
     * bedrock ceiling), to four above the world bottom. It takes the first spot that canPlace
     * accepts.
     */
    private BlockPos findOpenSurfacePlacement(WorldGenLevel level, BlockPos origin) {
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ());
        int minY = level.getMinBuildHeight() + 4;

        // With a minimum build height of 0 and a logical height of 128, the scan starts at
        // whichever is lower, the surface or 126, and checks each height down to 4 inclusive.
        for (int y = Math.min(surfaceY, level.getMinBuildHeight() + level.getLevel().dimensionType().logicalHeight() - 2); y >= minY; y--) {
            BlockPos candidate = new BlockPos(origin.getX(), y, origin.getZ());
            if (this.canPlace(level, candidate)) return candidate;
        }

        return null;
    }

    private BlockPos findCavePlacement(WorldGenLevel level, BlockPos origin) {
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ());
        int minY = level.getMinBuildHeight() + 8;

        // With the surface at 70 and a minimum build height of -64, the lower bound is max(-56,
        // 38) = 38, so y runs from 62 down to 38.
        for (int y = surfaceY - 8; y >= Math.max(minY, surfaceY - CAVE_SEARCH_DEPTH); y--) {
            BlockPos candidate = new BlockPos(origin.getX(), y, origin.getZ());
            if (!this.canPlace(level, candidate)) continue;
            if (!level.getBlockState(candidate.below()).isFaceSturdy(level, candidate.below(), Direction.UP)) continue;
            return candidate;
        }

        return null;
    }

    /**
     * A spot qualifies when its block can be replaced or holds water, and the block below is
     * non-air with a sturdy upward face. This lets the nest sit inside water but not on top of
     * water or leaves that lack a full top face.
     */
    private boolean canPlace(WorldGenLevel level, BlockPos pos) {
        BlockState stateAtPos = level.getBlockState(pos);
        BlockState belowState = level.getBlockState(pos.below());
        boolean replaceable = stateAtPos.canBeReplaced() || level.getFluidState(pos).is(FluidTags.WATER);
        return replaceable
                && !belowState.isAir()
                && belowState.isFaceSturdy(level, pos.below(), Direction.UP);
    }

    /**
     * In the code above, this only decides whether rejection details are logged.
     */
    private static boolean isAquatic(NestVariant variant) {
        return variant == NestVariant.OCEAN || variant == NestVariant.RIVER;
    }
}
