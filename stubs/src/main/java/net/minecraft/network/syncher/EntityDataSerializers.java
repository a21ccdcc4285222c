// Stand-in for the game's synced data serializers: only those the mod defines values with.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
