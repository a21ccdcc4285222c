/*
 * Keeps the HUD overlay position for the client in a JSON file under the config directory. load
 * starts from built-in defaults, lays the file's keys over them, checks both coordinates and
 * writes the merged result back. As a result the file is created on first run and bad values are
 * replaced on disk. The two accessors return the last loaded values, which stay at the defaults
 * (70, 7) until load runs.
 */
package net.talnolio.cobblemonnestsdens.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.talnolio.cobblemonnestsdens.NestsAndDens;

public final class NestsDensClientConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = Paths.get("config", "cobblemonnestsdens-client.json");
    private static final int DEFAULT_OVERLAY_X = 70;
    private static final int DEFAULT_OVERLAY_Y = 7;
    private static int overlayX = DEFAULT_OVERLAY_X;
    private static int overlayY = DEFAULT_OVERLAY_Y;

    private NestsDensClientConfig() {
    }

    public static void load() {
        // Starting from defaults means missing keys are filled in, and the rewrite adds them to
        // the file.
        JsonObject config = defaultJson();
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                JsonObject loaded = JsonParser.parseReader(reader).getAsJsonObject();
                merge(config, loaded);
            } catch (RuntimeException | IOException exception) {
                NestsAndDens.LOGGER.warn("[{}] Failed to read client config {}. Using defaults.", NestsAndDens.MODID, CONFIG_PATH, exception);
            }
        }

        overlayX = readNonNegativeInt(config, "overlay_x", DEFAULT_OVERLAY_X);
        overlayY = readNonNegativeInt(config, "overlay_y", DEFAULT_OVERLAY_Y);
        // The file is saved on every load, even when nothing changed. Keys that are not recognised
        // are written back as they were read.
        save(config);
        NestsAndDens.LOGGER.info("[{}] Loaded client config: overlay_x={}, overlay_y={}", NestsAndDens.MODID, overlayX, overlayY);
    }

    public static int overlayX() {
        return overlayX;
    }

    public static int overlayY() {
        return overlayY;
    }

    private static JsonObject defaultJson() {
        JsonObject json = new JsonObject();
        json.addProperty("overlay_x", DEFAULT_OVERLAY_X);
        json.addProperty("overlay_y", DEFAULT_OVERLAY_Y);
        return json;
    }

    /**
     * Values from the source overwrite the target for every shared key, and keys only in the
     * source are added.
     */
    private static void merge(JsonObject target, JsonObject source) {
        for (String key : source.keySet()) {
            target.add(key, source.get(key));
        }
    }

    /**
     * A negative value, or one that cannot be read as an int, is replaced in the JSON by the
     * fallback, so the later save fixes the file. For example, "overlay_x": -5 loads as 70 and is
     * saved as 70.
     */
    private static int readNonNegativeInt(JsonObject json, String key, int fallback) {
        if (!json.has(key)) {
            return fallback;
        }

        try {
            int value = json.get(key).getAsInt();
            if (value >= 0) {
                return value;
            }
        } catch (RuntimeException ignored) {
        }

        json.addProperty(key, fallback);
        return fallback;
    }

    private static void save(JsonObject config) {
        try {
            // Creates the config directory if it does not exist yet. An IO failure here or during
            // the write is only logged.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            NestsAndDens.LOGGER.warn("[{}] Failed to save client config {}.", NestsAndDens.MODID, CONFIG_PATH, exception);
        }
    }
}
