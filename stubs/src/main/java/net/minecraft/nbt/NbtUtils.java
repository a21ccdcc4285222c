// Stand-in for the game's NBT helpers: block positions as int arrays.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static Tag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[]{pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] values = tag.getIntArray(key);
        return values.length == 3 ? Optional.of(new BlockPos(values[0], values[1], values[2])) : Optional.empty();
    }
}
