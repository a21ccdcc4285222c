/*
 * Holds the registry keys for the den dimension type, level stem and level, and registers the
 * den_void chunk generator codec. The level stem and the level share the path den_dimension but
 * live in different registries. DEN_VOID stays null until register runs, and later calls to
 * register return early, so the codec is registered at most once through this method.
 */
package net.talnolio.cobblemonnestsdens.common.dimension;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

public final class NestsDensDimensions {
    public static final ResourceKey<DimensionType> DEN_DIMENSION_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", "den_dimension_type")
    );

    public static final ResourceKey<LevelStem> DEN_LEVEL_STEM = ResourceKey.create(
            Registries.LEVEL_STEM,
            ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", "den_dimension")
    );

    public static final ResourceKey<Level> DEN_DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", "den_dimension")
    );

    public static MapCodec<? extends ChunkGenerator> DEN_VOID;

    private NestsDensDimensions() {}

    public static void register() {
        if (DEN_VOID != null) {
            return;
        }
        // The registered codec is DenVoidChunkGenerator.CODEC, which createDenVoid returns.
        DEN_VOID = Registry.register(
                BuiltInRegistries.CHUNK_GENERATOR,
                ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", "den_void"),
                createDenVoid()
        );
    }

    public static MapCodec<? extends ChunkGenerator> createDenVoid() {
        return DenVoidChunkGenerator.CODEC;
    }

    /**
     * Returns null when the server has no level loaded under DEN_DIMENSION.
     */
    public static ServerLevel getDenLevel(MinecraftServer server) {
        return server.getLevel(DEN_DIMENSION);
    }

    /**
     * Compares only the dimension key, so any level registered under that key counts.
     */
    public static boolean isDenDimension(Level level) {
        return level.dimension().equals(DEN_DIMENSION);
    }
}
