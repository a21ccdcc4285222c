// Stand-in for the creature mod's fossil: the fossil items it takes and the properties of the Pokémon it revives, read once from data/cobblemon/fossils.json on the class path.
package com.cobblemon.mod.common.api.fossil;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.util.ClasspathData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Fossil {
    public static final String DATA_PATH = "data/cobblemon/fossils.json";
    private static final Map<String, Fossil> BY_NAME = new LinkedHashMap<>();
    private static boolean loaded;

    private final String name;
    private final PokemonProperties result;
    private final List<ResourceLocation> fossils;

    private Fossil(String name, PokemonProperties result, List<ResourceLocation> fossils) {
        this.name = name;
        this.result = result;
        this.fossils = fossils;
    }

    public String getName() {
        return name;
    }

    public PokemonProperties getResult() {
        return result;
    }

    /**
     * Null for a name that no fossil has.
     */
    public static Fossil getByName(String name) {
        ensureLoaded();
        return BY_NAME.get(name);
    }

    /**
     * The first fossil that takes this item; null when none does.
     */
    public static Fossil getByItem(Item item) {
        ensureLoaded();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return BY_NAME.values().stream().filter(fossil -> fossil.fossils.contains(id)).findFirst().orElse(null);
    }

    /**
     * Each file maps a fossil's name to {"result": "omanyte", "fossils": ["cobblemon:helix_fossil"]}.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (JsonElement file : ClasspathData.readAll(DATA_PATH)) {
            for (Map.Entry<String, JsonElement> entry : file.getAsJsonObject().entrySet()) {
                JsonObject json = entry.getValue().getAsJsonObject();
                List<ResourceLocation> fossils = new ArrayList<>();
                json.getAsJsonArray("fossils").forEach(fossil -> fossils.add(ResourceLocation.parse(fossil.getAsString())));
                BY_NAME.put(entry.getKey(), new Fossil(entry.getKey(), PokemonProperties.Companion.parse(json.get("result").getAsString()), fossils));
            }
        }
    }
}
