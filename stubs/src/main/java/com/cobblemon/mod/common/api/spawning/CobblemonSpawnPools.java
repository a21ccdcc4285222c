// Stand-in for the creature mod's spawn pools: the world pool, read once from data/cobblemon/spawns.json on the class path.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.util.ClasspathData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class CobblemonSpawnPools {
    public static final String DATA_PATH = "data/cobblemon/spawns.json";
    public static final CobblemonSpawnPools INSTANCE = new CobblemonSpawnPools();

    private SpawnPool worldSpawnPool;

    private CobblemonSpawnPools() {
    }

    /**
     * Built once from class path JSON on first call; Cobblemon fills the world pool from data pack
     * spawn files and rebuilds it on reload.
     */
    public synchronized SpawnPool getWORLD_SPAWN_POOL() {
        if (worldSpawnPool == null) {
            worldSpawnPool = new SpawnPool("world");
            for (JsonElement file : ClasspathData.readAll(DATA_PATH)) {
                for (JsonElement element : file.getAsJsonArray()) {
                    worldSpawnPool.add(fromJson(element.getAsJsonObject()));
                }
            }
        }
        return worldSpawnPool;
    }

    /**
     * One detail: {"pokemon": "bidoof level=3", "bucket": "common", "weight": 10, "biomes": ["minecraft:forest", "#ns:tag"]}.
     */
    private static PokemonSpawnDetail fromJson(JsonObject json) {
        List<String> biomes = new ArrayList<>();
        if (json.has("biomes")) {
            json.getAsJsonArray("biomes").forEach(biome -> biomes.add(biome.getAsString()));
        }
        return new PokemonSpawnDetail(
                json.get("pokemon").getAsString(),
                json.get("bucket").getAsString(),
                json.get("weight").getAsFloat(),
                biomes);
    }
}
