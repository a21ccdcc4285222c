// Stand-in for the creature mod's main config: only the spawning zone size.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    private int spawningZoneDiameter = 8;
    private int spawningZoneHeight = 8;

    public int getSpawningZoneDiameter() {
        return spawningZoneDiameter;
    }

    public void setSpawningZoneDiameter(int spawningZoneDiameter) {
        this.spawningZoneDiameter = spawningZoneDiameter;
    }

    public int getSpawningZoneHeight() {
        return spawningZoneHeight;
    }

    public void setSpawningZoneHeight(int spawningZoneHeight) {
        this.spawningZoneHeight = spawningZoneHeight;
    }
}
