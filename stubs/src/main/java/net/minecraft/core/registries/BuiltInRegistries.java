// Stand-in for the game's built-in registries, plus the data registries that the host fills (biomes, template pools).
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> BY_KEY = new HashMap<>();

    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = create(key("item"), "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(key("block_entity_type"), null);
    public static final Registry<MenuType<?>> MENU = create(key("menu"), null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(key("particle_type"), null);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = create(key("worldgen/chunk_generator"), null);
    public static final Registry<Feature<?>> FEATURE = create(key("worldgen/feature"), null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<Biome> BIOME = create(Registries.BIOME, null);
    public static final Registry<StructureTemplatePool> TEMPLATE_POOL = create(Registries.TEMPLATE_POOL, null);

    private BuiltInRegistries() {
    }

    /**
     * The game has no all() or byKey(); it lists registries through BuiltInRegistries.REGISTRY
     * instead.
     */
    public static java.util.Collection<Registry<?>> all() {
        return BY_KEY.values();
    }

    public static Registry<?> byKey(ResourceLocation key) {
        return BY_KEY.get(key);
    }

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(name));
    }

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, String defaultId) {
        Registry<T> registry = new Registry<>(key, defaultId == null ? null : ResourceLocation.withDefaultNamespace(defaultId));
        BY_KEY.put(key.location(), registry);
        return registry;
    }
}
