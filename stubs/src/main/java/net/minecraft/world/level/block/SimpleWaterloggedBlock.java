// Stand-in for the game's waterloggable block marker.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
