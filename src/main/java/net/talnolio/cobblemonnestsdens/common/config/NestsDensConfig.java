/*
 * Holds the mod's tunable numbers as static fields loaded from a JSON file under "config". load()
 * starts from a JSON object of defaults and overlays every top-level key found in the file. It
 * then validates each known key as a positive int, a 0–100 int, a boolean or a string list, writes
 * fallbacks back into the object for rejected values, and saves the merged object. As a result,
 * missing or invalid keys appear in the file with default values. The getters return the fields,
 * which hold the defaults until load() runs; two getters convert minutes to game ticks.
 */
package net.talnolio.cobblemonnestsdens.common.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.talnolio.cobblemonnestsdens.NestsAndDens;

public final class NestsDensConfig {
    /**
     * Pretty printing writes the saved file as indented, multi-line JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final Path CONFIG_PATH = Paths.get("config", "cobblemonnestsdens.json");

    /**
     * These constants seed defaultJson() and are also the fallbacks the read helpers return for
     * absent or rejected values; keep both uses in step when changing one.
     */
    private static final int DEFAULT_DEN_RARITY_CHANCE = 24;
    private static final int DEFAULT_NEST_RARITY_CHANCE = 18;
    private static final int DEFAULT_STANDARD_NEST_RARE_EGG_CHANCE = 10;
    private static final int DEFAULT_STANDARD_NEST_EPIC_EGG_CHANCE = 2;
    private static final int DEFAULT_DEN_REACTIVATION_DELAY_MINUTES = 180;
    private static final int DEFAULT_NEST_EGG_INTERVAL_MINUTES = 180;
    private static final int DEFAULT_MAX_DEN_EGG_REROLLS = 16;
    private static final int DEFAULT_AVERAGE_EGG_HATCH_STEPS = 5120;
    private static final boolean DEFAULT_REQUIRE_POKEBALL_FOR_EGG_HATCH_CAPTURE = true;
    private static final int DEFAULT_FOSSILISED_NEST_CHANCE = 15;
    private static final int DEFAULT_ENDANGERED_NEST_CHANCE = 20;
    private static final int DEFAULT_ENDANGERED_NEST_LEGENDARY_EGG_CHANCE = 40;
    /**
     * Immutable list, copied element by element into a JSON array by defaultJson() and by
     * readStringList() when the key is not an array.
     */
    private static final List<String> DEFAULT_ENDANGERED_NEST_POKEMON_POOL = List.of(
        "cobblemon:mew",
        "cobblemon:celebi",
        "cobblemon:manaphy",
        "cobblemon:phione",
        "cobblemon:shaymin",
        "cobblemon:victini",
        "cobblemon:meloetta",
        "cobblemon:cosmog",
        "cobblemon:kubfu",
        "cobblemon:omanyte",
        "cobblemon:kabuto",
        "cobblemon:aerodactyl",
        "cobblemon:lileep",
        "cobblemon:anorith",
        "cobblemon:cranidos",
        "cobblemon:shieldon",
        "cobblemon:tirtouga",
        "cobblemon:archen",
        "cobblemon:tyrunt",
        "cobblemon:amaura"
    );

    /**
     * Overwritten on every load() call; before the first call, each field holds its default.
     */
    private static int denRarityChance = DEFAULT_DEN_RARITY_CHANCE;
    private static int nestRarityChance = DEFAULT_NEST_RARITY_CHANCE;
    private static int standardNestRareEggChance = DEFAULT_STANDARD_NEST_RARE_EGG_CHANCE;
    private static int standardNestEpicEggChance = DEFAULT_STANDARD_NEST_EPIC_EGG_CHANCE;
    private static int denReactivationDelayMinutes = DEFAULT_DEN_REACTIVATION_DELAY_MINUTES;
    private static int nestEggIntervalMinutes = DEFAULT_NEST_EGG_INTERVAL_MINUTES;
    private static int maxDenEggRerolls = DEFAULT_MAX_DEN_EGG_REROLLS;
    private static int averageEggHatchSteps = DEFAULT_AVERAGE_EGG_HATCH_STEPS;
    private static boolean requirePokeBallForEggHatchCapture = DEFAULT_REQUIRE_POKEBALL_FOR_EGG_HATCH_CAPTURE;
    private static int fossilisedNestChance = DEFAULT_FOSSILISED_NEST_CHANCE;
    private static int endangeredNestChance = DEFAULT_ENDANGERED_NEST_CHANCE;
    private static int endangeredNestLegendaryEggChance = DEFAULT_ENDANGERED_NEST_LEGENDARY_EGG_CHANCE;
    private static List<String> endangeredNestPokemonPool = DEFAULT_ENDANGERED_NEST_POKEMON_POOL;

    private NestsDensConfig() {
    }

    public static void load() {
        // Starting from the defaults means any key absent from the file keeps its default and is
        // still written back by save().
        JsonObject config = defaultJson();
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                // A file that is not valid JSON, or whose top level is not an object, throws here.
                // The exception is caught, the file contents are discarded, and save() below then
                // overwrites the file with the defaults.
                JsonObject loaded = JsonParser.parseReader(reader).getAsJsonObject();
                // Keys from the file win, and unknown keys are kept and written back unchanged.
                merge(config, loaded);
            } catch (RuntimeException | IOException exception) {
                NestsAndDens.LOGGER.warn("[{}] Failed to read config {}. Using defaults.", NestsAndDens.MODID, CONFIG_PATH, exception);
            }
        }

        // Counts and durations must be positive, so 0 for den_rarity_chance becomes 24. Chances
        // must lie in 0–100, so 150 for standard_nest_rare_egg_chance becomes 10.
        denRarityChance = readPositiveInt(config, "den_rarity_chance", DEFAULT_DEN_RARITY_CHANCE);
        nestRarityChance = readPositiveInt(config, "nest_rarity_chance", DEFAULT_NEST_RARITY_CHANCE);
        standardNestRareEggChance = readPercentInt(config, "standard_nest_rare_egg_chance", DEFAULT_STANDARD_NEST_RARE_EGG_CHANCE);
        standardNestEpicEggChance = readPercentInt(config, "standard_nest_epic_egg_chance", DEFAULT_STANDARD_NEST_EPIC_EGG_CHANCE);
        denReactivationDelayMinutes = readPositiveInt(config, "den_reactivation_delay_minutes", DEFAULT_DEN_REACTIVATION_DELAY_MINUTES);
        nestEggIntervalMinutes = readPositiveInt(config, "nest_egg_interval_minutes", DEFAULT_NEST_EGG_INTERVAL_MINUTES);
        maxDenEggRerolls = readPositiveInt(config, "max_den_egg_rerolls", DEFAULT_MAX_DEN_EGG_REROLLS);
        averageEggHatchSteps = readPositiveInt(config, "average_egg_hatch_steps", DEFAULT_AVERAGE_EGG_HATCH_STEPS);
        requirePokeBallForEggHatchCapture = readBoolean(config, "require_pokeball_for_egg_hatch_capture", DEFAULT_REQUIRE_POKEBALL_FOR_EGG_HATCH_CAPTURE);
        fossilisedNestChance = readPercentInt(config, "fossilised_nest_chance", DEFAULT_FOSSILISED_NEST_CHANCE);
        endangeredNestChance = readPercentInt(config, "endangered_nest_chance", DEFAULT_ENDANGERED_NEST_CHANCE);
        endangeredNestLegendaryEggChance = readPercentInt(config, "endangered_nest_legendary_egg_chance", DEFAULT_ENDANGERED_NEST_LEGENDARY_EGG_CHANCE);
        endangeredNestPokemonPool = readStringList(config, "endangered_nest_pokemon_pool", DEFAULT_ENDANGERED_NEST_POKEMON_POOL);
        // Saving after validation means corrected fallbacks, not the rejected values, end up in
        // the file.
        save(config);
        NestsAndDens.LOGGER.info(
            "[{}] Loaded config: den_rarity_chance={}, nest_rarity_chance={}, standard_nest_rare_egg_chance={}, standard_nest_epic_egg_chance={}, den_reactivation_delay_minutes={}, nest_egg_interval_minutes={}, max_den_egg_rerolls={}, average_egg_hatch_steps={}, require_pokeball_for_egg_hatch_capture={}, fossilised_nest_chance={}, endangered_nest_chance={}, endangered_nest_legendary_egg_chance={}, endangered_nest_pokemon_pool={}",
            NestsAndDens.MODID,
            denRarityChance,
            nestRarityChance,
            standardNestRareEggChance,
            standardNestEpicEggChance,
            denReactivationDelayMinutes,
            nestEggIntervalMinutes,
            maxDenEggRerolls,
            averageEggHatchSteps,
            requirePokeBallForEggHatchCapture,
            fossilisedNestChance,
            endangeredNestChance,
            endangeredNestLegendaryEggChance,
            endangeredNestPokemonPool
        );
    }

    public static int denRarityChance() {
        return denRarityChance;
    }

    public static int nestRarityChance() {
        return nestRarityChance;
    }

    public static int standardNestRareEggChance() {
        return standardNestRareEggChance;
    }

    public static int standardNestEpicEggChance() {
        return standardNestEpicEggChance;
    }

    /**
     * Converts the stored minutes on each call; for example, 180 minutes gives 180 × 20 × 60 =
     * 216000 ticks.
     */
    public static int denReactivationDelayTicks() {
        return minutesToTicks(denReactivationDelayMinutes);
    }

    public static int nestEggIntervalTicks() {
        return minutesToTicks(nestEggIntervalMinutes);
    }

    public static int maxDenEggRerolls() {
        return maxDenEggRerolls;
    }

    public static int averageEggHatchSteps() {
        return averageEggHatchSteps;
    }

    public static boolean requirePokeBallForEggHatchCapture() {
        return requirePokeBallForEggHatchCapture;
    }

    public static int fossilisedNestChance() {
        return fossilisedNestChance;
    }

    public static int endangeredNestChance() {
        return endangeredNestChance;
    }

    public static int endangeredNestLegendaryEggChance() {
        return endangeredNestLegendaryEggChance;
    }

    /**
     * Both the default list and a loaded one (from List.copyOf) are unmodifiable, so callers
     * cannot change the pool.
     */
    public static List<String> endangeredNestPokemonPool() {
        return endangeredNestPokemonPool;
    }

    /**
     * The key names here must match the ones read in load(); a key present only in load() would
     * fall back silently and never be written.
     */
    private static JsonObject defaultJson() {
        JsonObject json = new JsonObject();
        json.addProperty("den_rarity_chance", DEFAULT_DEN_RARITY_CHANCE);
        json.addProperty("nest_rarity_chance", DEFAULT_NEST_RARITY_CHANCE);
        json.addProperty("standard_nest_rare_egg_chance", DEFAULT_STANDARD_NEST_RARE_EGG_CHANCE);
        json.addProperty("standard_nest_epic_egg_chance", DEFAULT_STANDARD_NEST_EPIC_EGG_CHANCE);
        json.addProperty("den_reactivation_delay_minutes", DEFAULT_DEN_REACTIVATION_DELAY_MINUTES);
        json.addProperty("nest_egg_interval_minutes", DEFAULT_NEST_EGG_INTERVAL_MINUTES);
        json.addProperty("max_den_egg_rerolls", DEFAULT_MAX_DEN_EGG_REROLLS);
        json.addProperty("average_egg_hatch_steps", DEFAULT_AVERAGE_EGG_HATCH_STEPS);
        json.addProperty("require_pokeball_for_egg_hatch_capture", DEFAULT_REQUIRE_POKEBALL_FOR_EGG_HATCH_CAPTURE);
        json.addProperty("fossilised_nest_chance", DEFAULT_FOSSILISED_NEST_CHANCE);
        json.addProperty("endangered_nest_chance", DEFAULT_ENDANGERED_NEST_CHANCE);
        json.addProperty("endangered_nest_legendary_egg_chance", DEFAULT_ENDANGERED_NEST_LEGENDARY_EGG_CHANCE);
        JsonArray legendaryPool = new JsonArray();
        DEFAULT_ENDANGERED_NEST_POKEMON_POOL.forEach(legendaryPool::add);
        json.add("endangered_nest_pokemon_pool", legendaryPool);
        return json;
    }

    /**
     * A shallow overlay that replaces whole values by top-level key. A file pool with two ids
     * yields exactly those two ids, not the defaults plus two.
     */
    private static void merge(JsonObject target, JsonObject source) {
        for (String key : source.keySet()) {
            target.add(key, source.get(key));
        }
    }

    /**
     * Returns the fallback without writing when the key is absent. A null, object, array or
     * unparsable value makes getAsInt throw, which is caught and falls through to the same rewrite
     * as a non-positive number.
     */
    private static int readPositiveInt(JsonObject json, String key, int fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        try {
            int value = json.get(key).getAsInt();
            if (value > 0) {
                return value;
            }
        } catch (RuntimeException ignored) {
        }
        // Writes the fallback into the object so the saved file shows the corrected value.
        json.addProperty(key, fallback);
        return fallback;
    }

    private static int readPercentInt(JsonObject json, String key, int fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        try {
            int value = json.get(key).getAsInt();
            // Both bounds are inclusive, so 0 and 100 are kept, while -5 or 101 are replaced by
            // the fallback.
            if (value >= 0 && value <= 100) {
                return value;
            }
        } catch (RuntimeException ignored) {
        }
        json.addProperty(key, fallback);
        return fallback;
    }

    /**
     * Gson reads a string or number primitive through Boolean.parseBoolean, so only text equal to
     * "true" (any case) yields true, and anything else yields false without throwing. The catch
     * therefore covers only null, objects and arrays.
     */
    private static boolean readBoolean(JsonObject json, String key, boolean fallback) {
        if (!json.has(key)) {
            return fallback;
        }
        try {
            return json.get(key).getAsBoolean();
        } catch (RuntimeException ignored) {
            json.addProperty(key, fallback);
            return fallback;
        }
    }

    /**
     * A missing or non-array value is replaced in the object by the default pool, and that pool is
     * returned. An empty array is accepted as an empty pool.
     */
    private static List<String> readStringList(JsonObject json, String key, List<String> fallback) {
        if (!json.has(key) || !json.get(key).isJsonArray()) {
            JsonArray array = new JsonArray();
            fallback.forEach(array::add);
            json.add(key, array);
            return fallback;
        }

        List<String> values = new ArrayList<>();
        // Keeps only primitive entries and turns numbers into their string form. Nulls, objects,
        // nested arrays and blank strings are dropped from the returned list but stay in the saved
        // file.
        for (JsonElement element : json.getAsJsonArray(key)) {
            if (element.isJsonPrimitive()) {
                String value = element.getAsString();
                if (!value.isBlank()) {
                    values.add(value);
                }
            }
        }
        return List.copyOf(values);
    }

    // 20 ticks per second, clamped so large minute values don't overflow an int.
    private static int minutesToTicks(int minutes) {
        // Multiplies in long before clamping. Any value above 1,789,569 minutes would exceed
        // Integer.MAX_VALUE ticks, so it returns Integer.MAX_VALUE instead.
        return (int) Math.min(Integer.MAX_VALUE, (long) minutes * 20L * 60L);
    }

    /**
     * Creates the "config" directory if needed. A write failure is only logged, and the values
     * already loaded stay in use.
     */
    private static void save(JsonObject config) {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            NestsAndDens.LOGGER.warn("[{}] Failed to save config {}.", NestsAndDens.MODID, CONFIG_PATH, exception);
        }
    }
}
