// Stand-in for the creature mod's item registration: the Poké Ball items and the fossil items, registered once by the host's bootstrap.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.item.PokeBallItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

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

    private static boolean registered;

    private CobblemonItems() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        for (PokeBallItem ball : List.of(POKE_BALL, GREAT_BALL)) {
            Registry.register(BuiltInRegistries.ITEM, ball.getPokeBall().getName(), ball);
        }
        for (String name : FOSSIL_NAMES) {
            Item fossil = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("cobblemon", name), new Item(new Item.Properties()));
            FOSSILS.put(name, fossil);
        }
    }
}
