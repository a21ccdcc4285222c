// Stand-in for the creature mod's spawn pool: the spawn details a spawner draws from.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;

import java.util.ArrayList;
import java.util.List;

public class SpawnPool {
    private final String name;
    private final List<SpawnDetail> details = new ArrayList<>();

    public SpawnPool(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SpawnDetail> getDetails() {
        return List.copyOf(details);
    }

    public SpawnPool add(SpawnDetail detail) {
        details.add(detail);
        return this;
    }

    public boolean remove(SpawnDetail detail) {
        return details.remove(detail);
    }
}
