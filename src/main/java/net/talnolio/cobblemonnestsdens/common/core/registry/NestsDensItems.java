/*
 * Creates and registers the mod's thirty items and keeps each in a public static field. Block
 * items wrap the blocks held in NestsDensBlocks, so that class's register() has to run first or
 * createBlockItem receives null. Lures are built per DenForm and treats per NestEggAppearance, and
 * their ids are derived from those enum values instead of being written out.
 */
package net.talnolio.cobblemonnestsdens.common.core.registry;

import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.item.DenLureItem;
import net.talnolio.cobblemonnestsdens.common.item.NestEggAppearance;
import net.talnolio.cobblemonnestsdens.common.item.NestEggItem;
import net.talnolio.cobblemonnestsdens.common.item.NestTreatItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class NestsDensItems {

    public static Item NEST;
    public static Item DEN_NEST;
    public static Item ENDANGERED_NEST;
    public static Item FOSSILISED_NEST;
    public static Item DEN_PORTAL;
    public static Item DEN_PORTAL_FRAME;
    public static Item DEN_PORTAL_CORE;
    public static Item DEN_RETURN_PORTAL;
    public static Item NEST_EGG;
    public static Item RARE_LURE;
    public static Item EPIC_LURE;
    public static Item LEGENDARY_LURE;
    public static Item NORMAL_TREAT;
    public static Item FIRE_TREAT;
    public static Item WATER_TREAT;
    public static Item ELECTRIC_TREAT;
    public static Item GRASS_TREAT;
    public static Item ICE_TREAT;
    public static Item FIGHTING_TREAT;
    public static Item POISON_TREAT;
    public static Item GROUND_TREAT;
    public static Item FLYING_TREAT;
    public static Item PSYCHIC_TREAT;
    public static Item BUG_TREAT;
    public static Item ROCK_TREAT;
    public static Item GHOST_TREAT;
    public static Item DRAGON_TREAT;
    public static Item DARK_TREAT;
    public static Item STEEL_TREAT;
    public static Item FAIRY_TREAT;

    private NestsDensItems() {
    }

    public static void register() {
        // NEST is the first assignment, so a non-null value means this already ran, and the call
        // returns before registering duplicate ids.
        if (NEST != null) {
            return;
        }

        // Each block item uses the same id as its block; the nest structure is the only block that
        // gets no item.
        NEST = register("nest", createBlockItem(NestsDensBlocks.NEST));
        DEN_NEST = register("den_nest", createBlockItem(NestsDensBlocks.DEN_NEST));
        ENDANGERED_NEST = register("endangered_nest", createBlockItem(NestsDensBlocks.ENDANGERED_NEST));
        FOSSILISED_NEST = register("fossilised_nest", createBlockItem(NestsDensBlocks.FOSSILISED_NEST));
        DEN_PORTAL = register("den_portal", createBlockItem(NestsDensBlocks.DEN_PORTAL));
        DEN_PORTAL_FRAME = register("den_portal_frame", createBlockItem(NestsDensBlocks.DEN_PORTAL_FRAME));
        DEN_PORTAL_CORE = register("den_portal_core", createBlockItem(NestsDensBlocks.DEN_PORTAL_CORE));
        DEN_RETURN_PORTAL = register("den_return_portal", createBlockItem(NestsDensBlocks.DEN_RETURN_PORTAL));
        NEST_EGG = register("nest_egg", createNestEgg());
        // Only RARE, EPIC and LEGENDARY get a lure; the NORMAL form has none.
        RARE_LURE = registerLure(DenForm.RARE);
        EPIC_LURE = registerLure(DenForm.EPIC);
        LEGENDARY_LURE = registerLure(DenForm.LEGENDARY);
        // One treat per appearance; when appearances are added or removed, this list, the treat
        // fields and the creative tab list have to change together.
        NORMAL_TREAT = registerTreat(NestEggAppearance.NORMAL);
        FIRE_TREAT = registerTreat(NestEggAppearance.FIRE);
        WATER_TREAT = registerTreat(NestEggAppearance.WATER);
        ELECTRIC_TREAT = registerTreat(NestEggAppearance.ELECTRIC);
        GRASS_TREAT = registerTreat(NestEggAppearance.GRASS);
        ICE_TREAT = registerTreat(NestEggAppearance.ICE);
        FIGHTING_TREAT = registerTreat(NestEggAppearance.FIGHTING);
        POISON_TREAT = registerTreat(NestEggAppearance.POISON);
        GROUND_TREAT = registerTreat(NestEggAppearance.GROUND);
        FLYING_TREAT = registerTreat(NestEggAppearance.FLYING);
        PSYCHIC_TREAT = registerTreat(NestEggAppearance.PSYCHIC);
        BUG_TREAT = registerTreat(NestEggAppearance.BUG);
        ROCK_TREAT = registerTreat(NestEggAppearance.ROCK);
        GHOST_TREAT = registerTreat(NestEggAppearance.GHOST);
        DRAGON_TREAT = registerTreat(NestEggAppearance.DRAGON);
        DARK_TREAT = registerTreat(NestEggAppearance.DARK);
        STEEL_TREAT = registerTreat(NestEggAppearance.STEEL);
        FAIRY_TREAT = registerTreat(NestEggAppearance.FAIRY);
    }

    /**
     * The public create methods only construct items and never register them, so only what
     * register() passes to the private register helper ends up in the item registry.
     */
    public static Item createBlockItem(Block block) {
        return new BlockItem(block, new Item.Properties());
    }

    public static Item createNestEgg() {
        return new NestEggItem(new Item.Properties());
    }

    public static Item createTreat(NestEggAppearance affinity) {
        return new NestTreatItem(affinity, new Item.Properties());
    }

    public static Item createLure(DenForm form) {
        return new DenLureItem(form, new Item.Properties());
    }

    private static Item register(String name, Item item) {
        // Ids are "cobblemonnestsdens:" plus the name; Registry.register returns the item it was
        // given, which register() stores in the matching field.
        ResourceLocation id = ResourceLocation.tryParse("cobblemonnestsdens:" + name);
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    private static Item registerTreat(NestEggAppearance affinity) {
        // The id is the appearance's model suffix followed by "_treat", so changing that suffix
        // changes the registered item's id.
        return register(affinity.modelSuffix() + "_treat", createTreat(affinity));
    }

    private static Item registerLure(DenForm form) {
        // The lure id follows the form's serialized name plus "_lure", so changing a form's
        // serialized name also changes its lure's id.
        return register(form.getSerializedName() + "_lure", createLure(form));
    }
}
