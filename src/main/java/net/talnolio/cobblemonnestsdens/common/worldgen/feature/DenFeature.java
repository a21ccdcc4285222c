/*
 * Places a den portal structure during world generation. place() rolls a configured one-in-N
 * chance, maps the biome to a habitat and picks a heightmap point that suits that habitat. It then
 * loads a template, centres it on the point with a random rotation and checks the ground and
 * headroom before placing it. After placement it swaps the template's placeholder blocks for den
 * blocks and passes the habitat and template id to the first portal core block entity in the box.
 * Nether and End dens instead search downward for a height that passes the checks.
 */
package net.talnolio.cobblemonnestsdens.common.worldgen.feature;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

import net.talnolio.cobblemonnestsdens.common.block.DenNestBlock;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.den.DenHabitat;
import net.talnolio.cobblemonnestsdens.common.worldgen.NestsDensBiomeTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class DenFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Only the layers from the origin Y up to origin Y + 8 are checked for obstructions. Higher
     * template layers may overlap terrain.
     */
    private static final int CLEARANCE_HEIGHT = 8;
    private static final ResourceLocation DEFAULT_TEMPLATE =
            ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", "den_portal_frame");
    private static final ResourceLocation FOREST_TEMPLATE =
            ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", "den_portal_forest");

    public DenFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // nextInt(n) is 0 with chance 1/n, so a rarity of 20 places about one attempt in twenty.
        // The config value must be positive, because nextInt rejects zero or less.
        if (context.random().nextInt(NestsDensConfig.denRarityChance()) != 0) {
            return false;
        }

        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        DenHabitat habitat = resolveHabitat(level, origin);
        // A biome that carries none of the habitat tags gets no den.
        if (habitat == null) {
            return false;
        }

        BlockPos placementPos = getPlacementPos(level, origin, habitat);
        // Never null, but the id may name a template that is not loaded; the empty check below
        // handles that case.
        ResourceLocation templateId = resolvePortalTemplate(level, habitat);
        Optional<StructureTemplate> optionalTemplate = level.getLevel().getStructureManager().get(templateId);
        if (optionalTemplate.isEmpty()) {
            return false;
        }

        StructureTemplate template = optionalTemplate.get();
        // Every size lookup below passes this same rotation, because a quarter turn swaps the X
        // and Z extents.
        Rotation rotation = Rotation.getRandom(context.random());
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);

        BlockPos templateOrigin = findTemplateOrigin(level, placementPos, template, settings, habitat);
        String placementFailure = findPlacementFailure(level, templateOrigin, template, settings, habitat);
        // Only whether a reason exists matters here; any non-null reason aborts placement.
        if (placementFailure != null) {
            return false;
        }

        if (!template.placeInWorld(level, templateOrigin, templateOrigin, settings, context.random(), Block.UPDATE_ALL)) {
            return false;
        }

        // The box is derived from the same settings, so the passes below cover the blocks that
        // were just placed.
        BoundingBox box = template.getBoundingBox(settings, templateOrigin);
        // This has to run before the core search. A core that comes from a crying-obsidian
        // placeholder has no block entity until it has been swapped.
        applyStructurePlaceholders(level, box, habitat);

        for (BlockPos pos : BlockPos.betweenClosed(
                box.minX(),
                box.minY(),
                box.minZ(),
                box.maxX(),
                box.maxY(),
                box.maxZ()
        )) {
            if (level.getBlockEntity(pos) instanceof DenPortalCoreBlockEntity core) {
                core.configureForWorldgen(habitat, templateId);
                // Only the first core found in box iteration order is configured.
                return true;
            }
        }

        // Placement still counts as a success when the template has no core.
        return true;
    }

    private static ResourceLocation resolvePortalTemplate(WorldGenLevel level, DenHabitat habitat) {
        // Forest dens prefer the forest frame and all others prefer the default. Each falls back
        // to the other template if its preferred one cannot be loaded.
        List<ResourceLocation> candidates = habitat == DenHabitat.FOREST
                ? List.of(FOREST_TEMPLATE, DEFAULT_TEMPLATE)
                : List.of(DEFAULT_TEMPLATE, FOREST_TEMPLATE);

        for (ResourceLocation candidate : candidates) {
            if (level.getLevel().getStructureManager().get(candidate).isPresent()) {
                return candidate;
            }
        }
        // Reached only when neither template loads; place() then finds an empty template and gives
        // up.
        return DEFAULT_TEMPLATE;
    }

    private static BlockPos getPlacementPos(WorldGenLevel level, BlockPos origin, DenHabitat habitat) {
        if (isAquatic(habitat)) {
            // OCEAN_FLOOR_WG skips water, so aquatic dens sit on the seabed. WORLD_SURFACE_WG
            // stops at any non-air block, so a land den lands on top of water or leaves.
            return level.getHeightmapPos(Heightmap.Types.OCEAN_FLOOR_WG, origin);
        }
        return level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, origin);
    }

    private static BlockPos alignTemplate(BlockPos placementPos, Vec3i size) {
        // Shifts by half the size so the heightmap point falls in the middle column. A width of 5
        // gives offset -2 and puts the point at local x 2, the exact centre. A width of 4 also
        // gives -2 and puts it at local x 2 of 0..3.
        return placementPos.offset(-(size.getX() / 2), 0, -(size.getZ() / 2));
    }

    private static BlockPos findTemplateOrigin(
            WorldGenLevel level,
            BlockPos placementPos,
            StructureTemplate template,
            StructurePlaceSettings settings,
            DenHabitat habitat
    ) {
        BlockPos initialOrigin = alignTemplate(placementPos, template.getSize(settings.getRotation()));
        // Other habitats keep the surface origin without searching, and place() rejects it if the
        // checks fail there.
        if (habitat != DenHabitat.NETHER && habitat != DenHabitat.END) {
            return initialOrigin;
        }

        // Stays 8 blocks above the build floor; startY keeps the whole template height under the
        // logical height, which is below the Nether's bedrock ceiling.
        int minY = level.getMinBuildHeight() + 8;
        // The cap keeps the template's top layer under the logical height. With a minimum of 0, a
        // logical height of 128 and a template 7 tall, the cap is 120, so the top layer is at most
        // 126. The cap is also never above the surface origin.
        int startY = Math.min(
                initialOrigin.getY(),
                level.getMinBuildHeight() + level.getLevel().dimensionType().logicalHeight() - template.getSize(settings.getRotation()).getY() - 1
        );

        // Scans downward from the cap, and the first Y that passes every check is used.
        for (int y = startY; y >= minY; y--) {
            BlockPos candidate = new BlockPos(initialOrigin.getX(), y, initialOrigin.getZ());
            if (findPlacementFailure(level, candidate, template, settings, habitat) == null) {
                return candidate;
            }
        }

        // If no Y passes, the unchecked origin is returned and the check in place() rejects it.
        return initialOrigin;
    }

    // Templates use vanilla blocks as stand-ins; swap them for the mod's den blocks.
    private static void applyStructurePlaceholders(WorldGenLevel level, BoundingBox box, DenHabitat habitat) {
        for (BlockPos pos : BlockPos.betweenClosed(
                box.minX(),
                box.minY(),
                box.minZ(),
                box.maxX(),
                box.maxY(),
                box.maxZ()
        )) {
            // Each block is read and replaced in a single pass; placeholders map one to one onto
            // den blocks.
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.OBSIDIAN)) {
                level.setBlock(pos, NestsDensBlocks.DEN_PORTAL_FRAME.defaultBlockState(), Block.UPDATE_ALL);
                continue;
            }

            if (state.is(Blocks.CRYING_OBSIDIAN)) {
                level.setBlock(pos, NestsDensBlocks.DEN_PORTAL_CORE.defaultBlockState(), Block.UPDATE_ALL);
                continue;
            }

            if (state.is(Blocks.NETHERITE_BLOCK)) {
                level.setBlock(pos, NestsDensBlocks.DEN_NEST.defaultBlockState()
                        .setValue(DenNestBlock.VARIANT, habitat.toDenNestVariant()), Block.UPDATE_ALL);
                continue;
            }

            // Den nests already in the template keep their other properties but take this
            // habitat's variant.
            if (state.is(NestsDensBlocks.DEN_NEST) && state.hasProperty(DenNestBlock.VARIANT)) {
                level.setBlock(pos, state.setValue(DenNestBlock.VARIANT, habitat.toDenNestVariant()), Block.UPDATE_ALL);
            }
        }
    }

    private static String findPlacementFailure(
            WorldGenLevel level,
            BlockPos origin,
            StructureTemplate template,
            StructurePlaceSettings settings,
            DenHabitat habitat
    ) {
        Vec3i size = template.getSize(settings.getRotation());
        // The max(..., 0) stops an axis of size zero from putting the far corner before the
        // origin.
        BoundingBox box = BoundingBox.fromCorners(origin, origin.offset(
                Math.max(size.getX() - 1, 0),
                Math.max(size.getY() - 1, 0),
                Math.max(size.getZ() - 1, 0)
        ));

        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                // Every footprint column needs a sturdy top face directly under the origin layer,
                // so air or a block with a partial top face fails.
                BlockPos groundPos = new BlockPos(x, origin.getY() - 1, z);
                BlockState groundState = level.getBlockState(groundPos);
                if (groundState.isAir() || !groundState.isFaceSturdy(level, groundPos, Direction.UP)) {
                    return "ground at " + groundPos + " was not sturdy enough (" + groundState + ")";
                }

                // Stops at the box top or CLEARANCE_HEIGHT above the origin, whichever is lower. A
                // template 4 tall checks 4 layers, and one 20 tall checks 9.
                for (int y = origin.getY(); y <= Math.min(box.maxY(), origin.getY() + CLEARANCE_HEIGHT); y++) {
                    BlockPos checkPos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(checkPos);
                    // Replaceable blocks pass. Aquatic dens also accept any position whose fluid
                    // is water, which includes waterlogged blocks.
                    if (!state.canBeReplaced() && !(isAquatic(habitat) && level.getFluidState(checkPos).is(FluidTags.WATER))) {
                        return "clearance blocked at " + checkPos + " by " + state;
                    }
                }
            }
        }

        // Null means every column had solid ground and the required clearance.
        return null;
    }

    private static boolean isAquatic(DenHabitat habitat) {
        return habitat == DenHabitat.OCEAN || habitat == DenHabitat.RIVER;
    }

    /**
     * Tags are tested in a fixed priority, so a biome in several tags takes the first match. For
     * example, a biome tagged both ocean and beach becomes OCEAN.
     */
    private static DenHabitat resolveHabitat(WorldGenLevel level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        if (biome.is(NestsDensBiomeTags.NETHER_NESTS)) {
            return DenHabitat.NETHER;
        }
        if (biome.is(NestsDensBiomeTags.END_NESTS)) {
            return DenHabitat.END;
        }
        if (biome.is(NestsDensBiomeTags.OCEAN_NESTS)) {
            return DenHabitat.OCEAN;
        }
        if (biome.is(NestsDensBiomeTags.RIVER_NESTS)) {
            return DenHabitat.RIVER;
        }
        if (biome.is(NestsDensBiomeTags.BEACH_NESTS)) {
            return DenHabitat.BEACH;
        }
        if (biome.is(NestsDensBiomeTags.CAVE_NESTS)) {
            return DenHabitat.CAVE;
        }
        if (biome.is(NestsDensBiomeTags.MOUNTAIN_NESTS)) {
            return DenHabitat.MOUNTAIN;
        }
        if (biome.is(NestsDensBiomeTags.MUSHROOM_NESTS)) {
            return DenHabitat.MUSHROOM;
        }
        if (biome.is(NestsDensBiomeTags.DESERT_NESTS)) {
            return DenHabitat.DESERT;
        }
        if (biome.is(NestsDensBiomeTags.TUNDRA_NESTS)) {
            return DenHabitat.TUNDRA;
        }
        if (biome.is(NestsDensBiomeTags.FOREST_NESTS)) {
            return DenHabitat.FOREST;
        }

        // If the origin's biome has no tag, the biome at the surface of the same column is tried;
        // for an origin below ground the two can differ. This order is different, with cave first
        // and ocean last, and Nether and End are not tested here.
        BlockPos surfacePos = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, pos);
        Holder<Biome> surfaceBiome = level.getBiome(surfacePos);
        if (surfaceBiome.is(NestsDensBiomeTags.CAVE_NESTS)) {
            return DenHabitat.CAVE;
        }
        if (surfaceBiome.is(NestsDensBiomeTags.MOUNTAIN_NESTS)) {
            return DenHabitat.MOUNTAIN;
        }
        if (surfaceBiome.is(NestsDensBiomeTags.TUNDRA_NESTS)) {
            return DenHabitat.TUNDRA;
        }
        if (surfaceBiome.is(NestsDensBiomeTags.FOREST_NESTS)) {
            return DenHabitat.FOREST;
        }
        if (surfaceBiome.is(NestsDensBiomeTags.DESERT_NESTS)) {
            return DenHabitat.DESERT;
        }
        if (surfaceBiome.is(NestsDensBiomeTags.MUSHROOM_NESTS)) {
            return DenHabitat.MUSHROOM;
        }
        if (surfaceBiome.is(NestsDensBiomeTags.BEACH_NESTS)) {
            return DenHabitat.BEACH;
        }
        if (surfaceBiome.is(NestsDensBiomeTags.RIVER_NESTS)) {
            return DenHabitat.RIVER;
        }
        if (surfaceBiome.is(NestsDensBiomeTags.OCEAN_NESTS)) {
            return DenHabitat.OCEAN;
        }

        // Null tells place() to skip this position.
        return null;
    }
}
