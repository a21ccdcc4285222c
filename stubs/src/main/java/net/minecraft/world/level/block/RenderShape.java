// Stand-in for the game's block render shape: whether a block's model is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
