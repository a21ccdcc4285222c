// Stand-in for the game's synced entity data serializer: only a marker of the value type.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
