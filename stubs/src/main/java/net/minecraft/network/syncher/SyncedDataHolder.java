// Stand-in for the game's holder of synced data (entities).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
}
