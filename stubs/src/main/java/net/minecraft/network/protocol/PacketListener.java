// Stand-in for the game's packet listener.
package net.minecraft.network.protocol;

public interface PacketListener {
}
