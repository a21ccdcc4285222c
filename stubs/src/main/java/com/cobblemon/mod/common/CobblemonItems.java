// Stand-in for the creature mod's item and block registration: the Poké Ball items, the fossil items and the fossil analyzer, registered once by the host's bootstrap.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.block.FossilAnalyzerBlock;
import com.cobblemon.mod.common.block.entity.FossilAnalyzerBlockEntity;
import com.cobblemon.mod.common.item.PokeBallItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class CobblemonItems {
    public static final PokeBallItem POKE_BALL = new PokeBallItem(PokeBalls.INSTANCE.getPOKE_BALL());
    public static final PokeBallItem GREAT_BALL = new PokeBallItem(PokeBalls.INSTANCE.getGREAT_BALL());
    public static final List<String> FOSSIL_NAMES = List.of(
            "helix_fossil", "dome_fossil", "old_amber_fossil", "root_fossil", "claw_fossil", "skull_fossil",
            "armor_fossil", "cover_fossil", "plume_fossil", "jaw_fossil", "sail_fossil",
            "fossilized_bird", "fossilized_fish", "fossilized_drake", "fossilized_dino");
    /**
     * Fossil items by name, filled by {@link #register()}.
     */
    public static final Map<String, Item> FOSSILS = new LinkedHashMap<>();
    public static final FossilAnalyzerBlock FOSSIL_ANALYZER = new FossilAnalyzerBlock(BlockBehaviour.Properties.of().strength(2.0F));
    public static final BlockEntityType<FossilAnalyzerBlockEntity> FOSSIL_ANALYZER_BLOCK_ENTITY = BlockEntityType.Builder.of(FossilAnalyzerBlockEntity::new, FOSSIL_ANALYZER).build(null);

    private static boolean registered;

    private CobblemonItems() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Only the plain and great ball items are registered here, where Cobblemon registers an
        // item for each of its many balls.
        for (PokeBallItem ball : List.of(POKE_BALL, GREAT_BALL)) {
            Registry.register(BuiltInRegistries.ITEM, ball.getPokeBall().getName(), ball);
        }
        for (String name : FOSSIL_NAMES) {
            Item fossil = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("cobblemon", name), new Item(new Item.Properties()));
            FOSSILS.put(name, fossil);
        }
        ResourceLocation analyzer = ResourceLocation.fromNamespaceAndPath("cobblemon", "fossil_analyzer");
        Registry.register(BuiltInRegistries.BLOCK, analyzer, FOSSIL_ANALYZER);
        Registry.register(BuiltInRegistries.ITEM, analyzer, new BlockItem(FOSSIL_ANALYZER, new Item.Properties()));
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, analyzer, FOSSIL_ANALYZER_BLOCK_ENTITY);
    }
}
