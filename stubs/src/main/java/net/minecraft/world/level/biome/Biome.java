// Stand-in for the game's biome: biomes are told apart by their registry id.
package net.minecraft.world.level.biome;

public final class Biome {
}
