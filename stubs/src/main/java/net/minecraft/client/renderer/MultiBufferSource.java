// Stand-in for the game's vertex buffer source: only handed through to the item renderer, which records instead of drawing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
