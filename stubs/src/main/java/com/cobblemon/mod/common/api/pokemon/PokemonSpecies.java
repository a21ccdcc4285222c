// Stand-in for the creature mod's species registry: species read once from data/cobblemon/species.json on the class path, plus any registered later.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.ClasspathData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class PokemonSpecies {
    public static final String DATA_PATH = "data/cobblemon/species.json";
    private static final Map<ResourceLocation, Species> BY_ID = new LinkedHashMap<>();
    private static boolean loaded;

    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private PokemonSpecies() {
    }

    /**
     * Null for an id that no species has.
     */
    public static Species getByIdentifier(ResourceLocation id) {
        ensureLoaded();
        return id == null ? null : BY_ID.get(id);
    }

    /**
     * A name without namespace is looked up in the creature mod's namespace.
     */
    public static Species getByName(String name) {
        return getByIdentifier(identifier(name));
    }

    public static Collection<Species> getSpecies() {
        ensureLoaded();
        return List.copyOf(BY_ID.values());
    }

    public static List<Species> getImplemented() {
        return getSpecies().stream().filter(Species::getImplemented).toList();
    }

    /**
     * Adds a species, replacing one with the same id.
     */
    public static synchronized Species register(Species species) {
        ensureLoaded();
        BY_ID.put(species.getResourceIdentifier(), species);
        return species;
    }

    public static ResourceLocation identifier(String name) {
        return name.indexOf(':') < 0 ? ResourceLocation.fromNamespaceAndPath("cobblemon", name) : ResourceLocation.parse(name);
    }

    /**
     * Species come only from class path JSON, read once; Cobblemon loads them from data packs and
     * reloads them with the server's resources.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (JsonElement file : ClasspathData.readAll(DATA_PATH)) {
            for (JsonElement element : file.getAsJsonArray()) {
                Species species = fromJson(element.getAsJsonObject());
                BY_ID.put(species.getResourceIdentifier(), species);
            }
        }
    }

    private static Species fromJson(JsonObject json) {
        Set<String> labels = new LinkedHashSet<>();
        if (json.has("labels")) {
            json.getAsJsonArray("labels").forEach(label -> labels.add(label.getAsString()));
        }
        JsonElement preEvolution = json.get("preEvolution");
        return new Species(
                identifier(json.get("name").getAsString()),
                json.get("primaryType").getAsString(),
                labels,
                preEvolution == null || preEvolution.isJsonNull() ? null : identifier(preEvolution.getAsString()),
                !json.has("implemented") || json.get("implemented").getAsBoolean(),
                json.has("ability") ? json.get("ability").getAsString() : null);
    }
}
