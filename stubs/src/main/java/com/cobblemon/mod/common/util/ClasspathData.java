// Stand-in helper for the creature mod's data loading: reads every JSON file of a given path on the class path, as data packs are merged.
package com.cobblemon.mod.common.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class ClasspathData {
    private ClasspathData() {
    }

    public static List<JsonElement> readAll(String path) {
        List<JsonElement> found = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClasspathData.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream stream = urls.nextElement().openStream()) {
                    found.add(JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read " + path, exception);
        }
        return found;
    }
}
