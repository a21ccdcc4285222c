// Stand-in for the game's data fixer types: only named as a parameter the mod passes null for.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
