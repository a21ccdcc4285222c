package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.talnolio.cobblemonnestsdens.common.block.NestStructureBlock;
import net.talnolio.cobblemonnestsdens.common.block.NestVariant;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.worldgen.NestsDensWorldgen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldgenConfigTest {
    private static final Path CONFIG = Path.of("config", "cobblemonnestsdens.json");
    private static final List<ResourceLocation> NEST = List.of(NestsDensWorldgen.NEST_PLACED.location());

    @AfterEach
    void restoreDefaults() throws Exception {
        Files.deleteIfExists(CONFIG);
        NestsDensConfig.load();
    }

    @Test
    void aTaggedChunkGetsANestOfItsVariant() throws Exception {
        Host host = Host.start();
        // Both features roll; the den feature has no template.
        Files.writeString(CONFIG, "{\"nest_rarity_chance\": 1, \"den_rarity_chance\": 1}");
        host.restart();
        ServerLevel level = host.overworld();
        host.setBiome(level, 1, 1, ResourceLocation.withDefaultNamespace("forest"));
        assertEquals(NEST, host.generate(level, 1, 1));
        assertEquals(NestVariant.FOREST, variant(level, 16, -60, 16));
        host.tick();
        assertTrue(level.getBlockState(new BlockPos(16, -60, 16)).is(NestsDensBlocks.NEST));
    }

    @Test
    void untaggedGetsNothingAquaticNeedsWaterCaveFallsBackToTheSurface() throws Exception {
        Host host = oneInOne();
        ServerLevel level = host.overworld();
        assertEquals(List.of(), host.generate(level, 0, 0));
        biome(host, 2, "ocean");
        assertEquals(List.of(), host.generate(level, 2, 0));
        level.setBlockAndUpdate(new BlockPos(32, -60, 0), Blocks.WATER.defaultBlockState());
        assertEquals(NEST, host.generate(level, 2, 0));
        assertEquals(NestVariant.OCEAN, variant(level, 32, -60, 0));
        assertTrue(level.getBlockState(new BlockPos(32, -60, 0)).getValue(NestStructureBlock.WATERLOGGED));
        // No cave under the flat surface.
        biome(host, 3, "lush_caves");
        assertEquals(NEST, host.generate(level, 3, 0));
        assertEquals(NestVariant.CAVE, variant(level, 48, -60, 0));
    }

    @Test
    void caveNestsGoIntoTheCaveNetherNestsIntoTheFirstOpenSpotDownwards() throws Exception {
        Host host = oneInOne();
        ServerLevel level = host.overworld();
        // A stone column up to y 0 with a two-block cave at y -20.
        for (int y = -60; y <= 0; y++) {
            level.setBlockAndUpdate(new BlockPos(64, y, 0), (y == -20 || y == -19 ? Blocks.AIR : Blocks.STONE).defaultBlockState());
        }
        biome(host, 4, "lush_caves");
        host.generate(level, 4, 0);
        assertEquals(NestVariant.CAVE, variant(level, 64, -20, 0));
        // Glass gives no floor, so the nest goes below it.
        level.setBlockAndUpdate(new BlockPos(80, -50, 0), Blocks.GLASS.defaultBlockState());
        biome(host, 5, "nether_wastes");
        host.generate(level, 5, 0);
        assertEquals(NestVariant.NETHER, variant(level, 80, -60, 0));
    }

    @Test
    void theConfigMergesOverDefaultsReplacesInvalidValuesKeepsUnknownKeys() throws Exception {
        Files.createDirectories(CONFIG.getParent());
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
        assertEquals(24, JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().get("den_rarity_chance").getAsInt());
    }

    private static Host oneInOne() throws Exception {
        Host host = Host.start();
        Files.writeString(CONFIG, "{\"nest_rarity_chance\": 1}");
        NestsDensConfig.load();
        return host;
    }

    private static void biome(Host host, int chunkX, String biome) {
        host.setBiome(host.overworld(), chunkX, 0, ResourceLocation.withDefaultNamespace(biome));
    }

    private static NestVariant variant(ServerLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).getValue(NestStructureBlock.VARIANT);
    }
}
