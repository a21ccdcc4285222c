// Stand-in for the game's serialised-name interface.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
