// Stand-in for the creature mod's spawning zone request: the cause, the level and the box (corner, then length along x, height, width along z).
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.api.spawning.SpawnCause;

import net.minecraft.server.level.ServerLevel;

public record SpawningZoneInput(SpawnCause cause, ServerLevel level, int baseX, int baseY, int baseZ, int length, int height, int width) {
}
