// Stand-in for the game's data pack loading: reads the JSON data files on the class path (the mod's and the stand-ins').
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads JSON resources from the class path with Gson; unlike the game's pack loading, where pack
 * order decides which file wins, list keeps whichever file for an id is read last in the class
 * loader's order of roots.
 */
public final class DataPack {
    private DataPack() {
    }

    public static JsonElement read(String resource) {
        try (var stream = DataPack.class.getClassLoader().getResourceAsStream(resource)) {
            return stream == null ? null : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Every data/<namespace>/<folder>/<path>.json on the class path, by id namespace:path.
     */
    public static Map<ResourceLocation, JsonElement> list(String folder) {
        Map<ResourceLocation, JsonElement> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = DataPack.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                Path root = Path.of(roots.nextElement().toURI());
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve(folder);
                        if (!Files.isDirectory(dir)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                                String path = dir.relativize(file).toString().replace('\\', '/');
                                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(), path.substring(0, path.length() - 5));
                                found.put(id, JsonParser.parseString(Files.readString(file)));
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return found;
    }
}
