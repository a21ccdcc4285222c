/*
 * Builds and registers the mod's nine blocks under the cobblemonnestsdens namespace and keeps each
 * registered instance in a public static field. Each create method assembles a
 * BlockBehaviour.Properties chain and wraps it in the matching block class, and register() pairs
 * each block with its id and stores what the registry hands back. The fields stay null until
 * register() runs, so item registration and any other code that reads them must come after it.
 */
package net.talnolio.cobblemonnestsdens.common.core.registry;

import net.talnolio.cobblemonnestsdens.common.block.DenNestBlock;
import net.talnolio.cobblemonnestsdens.common.block.DenPortalBlock;
import net.talnolio.cobblemonnestsdens.common.block.DenPortalCoreBlock;
import net.talnolio.cobblemonnestsdens.common.block.DenPortalFrameBlock;
import net.talnolio.cobblemonnestsdens.common.block.NestBlock;
import net.talnolio.cobblemonnestsdens.common.block.NestStructureBlock;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class NestsDensBlocks {

    public static Block NEST;
    public static Block NEST_STRUCTURE;
    public static Block DEN_NEST;
    public static Block ENDANGERED_NEST;
    public static Block FOSSILISED_NEST;
    public static Block DEN_PORTAL;
    public static Block DEN_PORTAL_FRAME;
    public static Block DEN_PORTAL_CORE;
    public static Block DEN_RETURN_PORTAL;

    private NestsDensBlocks() {
    }

    public static void register() {
        // NEST is assigned first, so a non-null NEST means the whole set is already registered,
        // and a second call returns before it tries to register the same ids again.
        if (NEST != null) {
            return;
        }

        NEST = register("nest", createNest());
        NEST_STRUCTURE = register("nest_structure", createNestStructure());
        DEN_NEST = register("den_nest", createDenNest());
        ENDANGERED_NEST = register("endangered_nest", createEndangeredNest());
        FOSSILISED_NEST = register("fossilised_nest", createFossilisedNest());
        // Both portal blocks come from one factory and differ only in light: the den portal gets
        // level 10 and the return portal below gets level 8.
        DEN_PORTAL = register("den_portal", createDenPortal(10));
        DEN_PORTAL_FRAME = register("den_portal_frame", createDenPortalFrame());
        DEN_PORTAL_CORE = register("den_portal_core", createDenPortalCore());
        DEN_RETURN_PORTAL = register("den_return_portal", createDenPortal(8));
    }

    public static Block createNest() {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .strength(0.6F)
                .sound(SoundType.GRASS)
                .noOcclusion();
        return new NestBlock(properties);
    }

    public static Block createNestStructure() {
        // Hardness -1 makes the block unbreakable by mining and the 3600000 resistance stops
        // explosions from removing it; with no collision and no loot table, entities pass through
        // it and it drops nothing.
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .strength(-1.0F, 3600000.0F)
                .noCollission()
                .noLootTable()
                .noOcclusion();
        return new NestStructureBlock(properties);
    }

    public static Block createDenNest() {
        return createDenNest(false);
    }

    public static Block createEndangeredNest() {
        // Same strength as the den nest but with glass sound, and it passes true in the boolean
        // slot that createDenNest fills from its legendary flag.
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .strength(1.2F)
                .sound(SoundType.GLASS)
                .noOcclusion();
        return new DenNestBlock(properties, true);
    }

    public static Block createFossilisedNest() {
        // Uses the DenNestBlock constructor that takes a DenNestType, here FOSSILISED, instead of
        // the boolean one.
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .strength(1.4F)
                .sound(SoundType.TUFF)
                .noOcclusion();
        return new DenNestBlock(properties, DenNestBlock.DenNestType.FOSSILISED);
    }

    private static Block createDenNest(boolean legendary) {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .strength(1.2F)
                .sound(SoundType.GRASS)
                .noOcclusion();
        return new DenNestBlock(properties, legendary);
    }

    public static Block createDenPortal(int lightLevel) {
        // The lambda ignores the state and returns the captured level, so every state of the block
        // gives off the same light; like the nest structure, it cannot be mined, has no collision
        // and drops nothing.
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .strength(-1.0F, 3600000.0F)
                .sound(SoundType.GLASS)
                .lightLevel(state -> lightLevel)
                .noCollission()
                .noLootTable()
                .noOcclusion();
        return new DenPortalBlock(properties);
    }

    public static Block createDenPortalFrame() {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .strength(4.0F, 1200.0F)
                .sound(SoundType.DEEPSLATE_TILES);
        return new DenPortalFrameBlock(properties);
    }

    public static Block createDenPortalCore() {
        // Same hardness 4 and resistance 1200 as the frame, with a constant light of 9 in every
        // state.
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .strength(4.0F, 1200.0F)
                .sound(SoundType.AMETHYST_CLUSTER)
                .lightLevel(state -> 9);
        return new DenPortalCoreBlock(properties);
    }

    private static Block register(String name, Block block) {
        // Every id is "cobblemonnestsdens:" plus the given name, so names must be valid lowercase
        // paths; Registry.register returns the block it was given, which is why callers store its
        // result.
        ResourceLocation id = ResourceLocation.tryParse("cobblemonnestsdens:" + name);
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
