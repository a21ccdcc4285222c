// Stand-in for the game's language table: en_us.json files of the loaded namespaces, from the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Set<String> namespaces = new LinkedHashSet<>(Set.of("minecraft", "cobblemon"));
    private Map<String, String> table;

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * The game's Language has no addNamespace; adding a new namespace here drops the cached table,
     * so the next lookup rereads every file.
     */
    public synchronized void addNamespace(String namespace) {
        if (namespaces.add(namespace)) {
            table = null;
        }
    }

    public synchronized String getOrDefault(String key) {
        if (table == null) {
            table = new HashMap<>();
            for (String namespace : namespaces) {
                try (InputStream stream = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                    if (stream != null) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                        json.entrySet().forEach(entry -> table.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                } catch (java.io.IOException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
        return table.getOrDefault(key, key);
    }
}
