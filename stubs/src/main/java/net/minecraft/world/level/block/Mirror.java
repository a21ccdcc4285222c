// Stand-in for the game's structure mirror.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK
}
