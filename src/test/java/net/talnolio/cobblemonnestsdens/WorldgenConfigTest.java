/*
 * Tests world generation of nest structure blocks and the loading of the mod's JSON config. Each
 * test writes config/cobblemonnestsdens.json and reloads it. It then shapes chunks with biome
 * changes and block fills, asks the Host to generate a chunk and checks the returned feature ids
 * against NEST. nestIn finds the structure block in the chunk, and variant reads its NestVariant.
 * The config file is shared between tests, so restoreDefaults deletes it and reloads after each
 * one.
 */
package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.talnolio.cobblemonnestsdens.common.block.NestStructureBlock;
import net.talnolio.cobblemonnestsdens.common.block.NestVariant;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.worldgen.NestsDensWorldgen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldgenConfigTest {
    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    private static final Path CONFIG = Path.of("config", "cobblemonnestsdens.json");
    /**
     * The result generate must give when only the nest feature places something; a den placement
     * would add a second id.
     */
    private static final List<ResourceLocation> NEST = List.of(NestsDensWorldgen.NEST_PLACED.location());

    @AfterEach
    void restoreDefaults() throws Exception {
        // Deleting comes before load, so load finds no file and the next test starts from the
        // defaults rather than this test's rarities.
        Files.deleteIfExists(CONFIG);
        NestsDensConfig.load();
    }

    @Test
    void taggedChunksGetANestOfTheirVariantSpreadInsideTheChunk() throws Exception {
        Host host = Host.start();
        // Both features roll; the den feature has no template.
        Files.writeString(CONFIG, "{\"nest_rarity_chance\": 1, \"den_rarity_chance\": 1}");
        // The config is written before restart, so the restarted host runs with rarity 1 for both
        // features, and every tagged chunk is expected to get a nest.
        host.restart();
        ServerLevel level = host.overworld();
        Set<String> spots = new HashSet<>();
        for (int chunkX = 1; chunkX <= 4; chunkX++) {
            host.setBiome(level, chunkX, 1, ResourceLocation.withDefaultNamespace("forest"));
            assertEquals(NEST, host.generate(level, chunkX, 1));
            BlockPos nest = nestIn(level, chunkX, 1);
            assertEquals(NestVariant.FOREST, variant(level, nest));
            // Records the nest's offset inside its chunk: for chunk 1 at z 1, a nest at x 21, z 19
            // gives "5 3".
            spots.add((nest.getX() - chunkX * 16) + " " + (nest.getZ() - 16));
        }
        // The placement picks an x/z inside each chunk, not its corner.
        assertTrue(spots.size() > 1, spots.toString());
        BlockPos first = nestIn(level, 1, 1);
        // One tick later the spot must hold a NEST block, no longer the structure block that
        // generation left there.
        host.tick();
        assertTrue(level.getBlockState(first).is(NestsDensBlocks.NEST));
    }

    @Test
    void untaggedGetsNothingAquaticNeedsWaterCaveFallsBackToTheSurface() throws Exception {
        Host host = oneInOne();
        ServerLevel level = host.overworld();
        // Chunk 0 keeps its starting biome, and no feature is placed there.
        assertEquals(List.of(), host.generate(level, 0, 0));
        biome(host, 2, "ocean");
        assertEquals(List.of(), host.generate(level, 2, 0));
        // Without water the ocean chunk got nothing; with a water layer at y -60 the nest goes
        // into it and is waterlogged.
        fill(level, 2, -60, -60, Blocks.WATER);
        assertEquals(NEST, host.generate(level, 2, 0));
        BlockPos ocean = nestIn(level, 2, 0);
        assertEquals(-60, ocean.getY());
        assertEquals(NestVariant.OCEAN, variant(level, ocean));
        assertTrue(level.getBlockState(ocean).getValue(NestStructureBlock.WATERLOGGED));
        // No cave under the flat surface.
        biome(host, 3, "lush_caves");
        assertEquals(NEST, host.generate(level, 3, 0));
        // Same height as the surface case, though the variant is still CAVE.
        assertEquals(-60, nestIn(level, 3, 0).getY());
        assertEquals(NestVariant.CAVE, variant(level, nestIn(level, 3, 0)));
    }

    @Test
    void caveNestsGoIntoTheCaveNetherNestsIntoTheFirstOpenSpotDownwards() throws Exception {
        Host host = oneInOne();
        ServerLevel level = host.overworld();
        // Stone up to y 0 with a two-block cave at y -20.
        fill(level, 4, -60, 0, Blocks.STONE);
        // Stone from -60 to 0 with air at -20 and -19 leaves a floor at -21, so the nest sits at
        // -20.
        fill(level, 4, -20, -19, Blocks.AIR);
        biome(host, 4, "lush_caves");
        host.generate(level, 4, 0);
        assertEquals(-20, nestIn(level, 4, 0).getY());
        assertEquals(NestVariant.CAVE, variant(level, nestIn(level, 4, 0)));
        // Glass gives no floor, so the nest goes below it.
        fill(level, 5, -50, -50, Blocks.GLASS);
        biome(host, 5, "nether_wastes");
        host.generate(level, 5, 0);
        // The glass layer is at -50, and the nest is found ten blocks lower, at -60.
        assertEquals(-60, nestIn(level, 5, 0).getY());
        assertEquals(NestVariant.NETHER, variant(level, nestIn(level, 5, 0)));
    }

    @Test
    void theConfigMergesOverDefaultsReplacesInvalidValuesKeepsUnknownKeys() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // -3 is invalid and becomes the default 18, 5 is kept, my_key is unknown and survives, and
        // the missing max_den_egg_rerolls is written out as 16.
        Files.writeString(CONFIG, "{\"den_rarity_chance\": 5, \"nest_rarity_chance\": -3, \"my_key\": [1]}");
        NestsDensConfig.load();
        assertEquals(5, NestsDensConfig.denRarityChance());
        assertEquals(18, NestsDensConfig.nestRarityChance());
        JsonObject file = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        assertEquals(18, file.get("nest_rarity_chance").getAsInt());
        assertEquals(16, file.get("max_den_egg_rerolls").getAsInt());
        assertEquals("[1]", file.get("my_key").toString());
        // Not a JSON object: the defaults, written over it.
        Files.writeString(CONFIG, "[1]");
        NestsDensConfig.load();
        assertEquals(24, NestsDensConfig.denRarityChance());
        // Both the loaded value and the rewritten file hold the default 24.
        assertEquals(24, JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().get("den_rarity_chance").getAsInt());
    }

    /**
     * Reloads the config directly, without a restart; den_rarity_chance is absent, so the den
     * keeps its default.
     */
    private static Host oneInOne() throws Exception {
        Host host = Host.start();
        Files.writeString(CONFIG, "{\"nest_rarity_chance\": 1}");
        NestsDensConfig.load();
        return host;
    }

    private static void biome(Host host, int chunkX, String biome) {
        // Every chunk these helpers touch is at chunk z 0.
        host.setBiome(host.overworld(), chunkX, 0, ResourceLocation.withDefaultNamespace(biome));
    }

    /** Sets the block over the whole of chunk (chunkX, 0) from minY to maxY. */
    private static void fill(ServerLevel level, int chunkX, int minY, int maxY, Block block) {
        // Both corners are inclusive: chunk 4 covers x 64 to 79 and z 0 to 15, and minY equal to
        // maxY gives a single layer.
        for (BlockPos pos : BlockPos.betweenClosed(chunkX * 16, minY, 0, chunkX * 16 + 15, maxY, 15)) {
            level.setBlockAndUpdate(pos, block.defaultBlockState());
        }
    }

    /** The nest structure block that world generation placed in the chunk. */
    private static BlockPos nestIn(ServerLevel level, int chunkX, int chunkZ) {
        // Scans only from the minimum build height up to y 0, which covers the heights these tests
        // expect (-60 and -20). It returns the first match in betweenClosed order.
        for (BlockPos pos : BlockPos.betweenClosed(chunkX * 16, level.getMinBuildHeight(), chunkZ * 16, chunkX * 16 + 15, 0, chunkZ * 16 + 15)) {
            if (level.getBlockState(pos).is(NestsDensBlocks.NEST_STRUCTURE)) {
                return pos;
            }
        }
        throw new AssertionError("No nest in chunk " + chunkX + " " + chunkZ);
    }

    private static NestVariant variant(ServerLevel level, BlockPos pos) {
        // Only used on positions from nestIn, which always hold a NEST_STRUCTURE block carrying
        // VARIANT.
        return level.getBlockState(pos).getValue(NestStructureBlock.VARIANT);
    }
}
