// Stand-in for the game's atlas sprite: only its texture name (no pixels are loaded).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation name) {
    @Override
    public String toString() {
        return name.toString();
    }
}
