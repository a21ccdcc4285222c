// Stand-in for the creature mod's spawning system object: only its config.
package com.cobblemon.mod.common.api.spawning;

public class BestSpawner {
    private final BestSpawnerConfig config = new BestSpawnerConfig();

    public BestSpawnerConfig getConfig() {
        return config;
    }
}
