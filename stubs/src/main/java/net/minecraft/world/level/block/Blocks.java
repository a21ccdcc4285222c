// Stand-in for the game's block list: the blocks the mod and the host's flat worlds use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = solid("stone");
    public static final Block DIRT = solid("dirt");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block SAND = solid("sand");
    public static final Block BEDROCK = solid("bedrock");
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission().replaceable()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().noCollission().replaceable()));
    public static final Block GLASS = register("glass", new Block(Properties.of().noOcclusion()));
    public static final Block OBSIDIAN = solid("obsidian");
    public static final Block CRYING_OBSIDIAN = solid("crying_obsidian");
    public static final Block NETHERITE_BLOCK = solid("netherite_block");
    public static final Block EMERALD_BLOCK = solid("emerald_block");
    public static final Block LAPIS_BLOCK = solid("lapis_block");
    /**
     * Both suspicious blocks are plain blocks in this stub with no block entity, whereas in the
     * game they hold a brushable block entity.
     */
    public static final Block SUSPICIOUS_SAND = solid("suspicious_sand");
    public static final Block SUSPICIOUS_GRAVEL = solid("suspicious_gravel");
    public static final Block COAL_ORE = solid("coal_ore");
    public static final Block IRON_ORE = solid("iron_ore");
    public static final Block COPPER_ORE = solid("copper_ore");
    public static final Block GOLD_ORE = solid("gold_ore");
    public static final Block REDSTONE_ORE = solid("redstone_ore");
    public static final Block LAPIS_ORE = solid("lapis_ore");
    public static final Block DIAMOND_ORE = solid("diamond_ore");
    public static final Block EMERALD_ORE = solid("emerald_ore");
    public static final Block NETHERRACK = solid("netherrack");
    public static final Block END_STONE = solid("end_stone");

    private Blocks() {
    }

    /**
     * Every block made here gets destroy time 1.5 and resistance 6.0, unlike the game, where for
     * example dirt breaks faster and bedrock cannot be broken.
     */
    private static Block solid(String name) {
        return register(name, new Block(Properties.of().strength(1.5F, 6.0F)));
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
