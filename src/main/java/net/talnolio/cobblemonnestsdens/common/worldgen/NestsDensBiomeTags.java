/*
 * Declares the biome tag keys that world generation tests to decide whether a biome can hold nests
 * or dens, and which habitat it counts as. Each key is built once, when the class loads, by the
 * private create helper under the cobblemonnestsdens namespace.
 */
package net.talnolio.cobblemonnestsdens.common.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public final class NestsDensBiomeTags {
    public static final TagKey<Biome> HAS_NESTS = create("has_nests");
    public static final TagKey<Biome> BEACH_NESTS = create("beach_nests");
    public static final TagKey<Biome> OCEAN_NESTS = create("ocean_nests");
    public static final TagKey<Biome> RIVER_NESTS = create("river_nests");
    public static final TagKey<Biome> FOREST_NESTS = create("forest_nests");
    public static final TagKey<Biome> TUNDRA_NESTS = create("tundra_nests");
    public static final TagKey<Biome> CAVE_NESTS = create("cave_nests");
    public static final TagKey<Biome> MOUNTAIN_NESTS = create("mountain_nests");
    public static final TagKey<Biome> NETHER_NESTS = create("nether_nests");
    public static final TagKey<Biome> END_NESTS = create("end_nests");
    public static final TagKey<Biome> MUSHROOM_NESTS = create("mushroom_nests");
    public static final TagKey<Biome> DESERT_NESTS = create("desert_nests");

    private NestsDensBiomeTags() {
    }

    /**
     * tryParse returns null for a malformed id. The fixed paths above are lowercase with
     * underscores, so each one parses.
     */
    private static TagKey<Biome> create(String path) {
        return TagKey.create(Registries.BIOME, ResourceLocation.tryParse("cobblemonnestsdens:" + path));
    }
}
