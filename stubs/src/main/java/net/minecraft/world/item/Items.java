// Stand-in for the game's item list: air, the block items of the stand-in blocks and the items the mod names by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * The game registers air as an AirItem rather than a BlockItem.
     */
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));

    static {
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            Block block = BuiltInRegistries.BLOCK.get(id);
            if ("minecraft".equals(id.getNamespace()) && block != Blocks.AIR && block != Blocks.WATER) {
                register(id.getPath(), new BlockItem(block, new Item.Properties()));
            }
        }
        for (String name : new String[]{"cobblestone", "deepslate", "cobbled_deepslate", "granite", "diorite", "andesite", "tuff",
                "calcite", "dripstone_block", "basalt", "blackstone", "raw_iron", "raw_copper", "raw_gold", "coal", "redstone",
                "lapis_lazuli", "quartz", "amethyst_shard", "diamond", "emerald"}) {
            register(name, new Item(new Item.Properties()));
        }
    }

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
