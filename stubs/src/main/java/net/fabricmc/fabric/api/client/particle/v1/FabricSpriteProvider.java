// Stand-in for the loader API's sprite provider handed to particle factories: a sprite set.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.particle.SpriteSet;

public interface FabricSpriteProvider extends SpriteSet {
}
