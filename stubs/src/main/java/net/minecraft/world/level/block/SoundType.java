// Stand-in for the game's block sound types: only the names the mod uses.
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType TUFF = new SoundType("tuff");
    public static final SoundType DEEPSLATE_TILES = new SoundType("deepslate_tiles");
    public static final SoundType AMETHYST_CLUSTER = new SoundType("amethyst_cluster");
}
