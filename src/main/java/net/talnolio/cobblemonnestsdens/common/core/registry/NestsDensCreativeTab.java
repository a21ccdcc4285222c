/*
 * Supplies the creative tab's translatable title, an icon that steps through the nest egg
 * appearances, and the ordered list of items the tab shows. Both icon() and fill() read the static
 * fields of NestsDensItems, so they work only after that class's register() has run.
 */
package net.talnolio.cobblemonnestsdens.common.core.registry;

import net.talnolio.cobblemonnestsdens.common.item.NestEggAppearance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

public final class NestsDensCreativeTab {

    /**
     * Read once when the class loads; the icon index wraps over this array's length, so an enum
     * with no values would make the modulo divide by zero.
     */
    private static final NestEggAppearance[] ICON_APPEARANCES = NestEggAppearance.values();
    private static final long ICON_CYCLE_MILLIS = 1000L;

    private NestsDensCreativeTab() {
    }

    public static Component title() {
        return Component.translatable("itemGroup.cobblemonnestsdens");
    }

    public static ItemStack icon() {
        ItemStack stack = new ItemStack(NestsDensItems.NEST_EGG);
        // Whole seconds since the epoch, taken modulo the number of appearances, pick the look, so
        // each call made in a new second moves one step. For example, at 37,500 ms with five
        // appearances the index is 37 % 5 = 2.
        int index = (int) ((System.currentTimeMillis() / ICON_CYCLE_MILLIS) % ICON_APPEARANCES.length);
        // The chosen appearance's model data value is set on this stack only, so each call returns
        // a fresh stack.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(ICON_APPEARANCES[index].modelData()));
        return stack;
    }

    public static void fill(CreativeModeTab.Output output) {
        // Items appear in the tab in the order of these accept calls, which differs from
        // registration order; the nest structure block has no item and so is not listed.
        output.accept(NestsDensItems.NEST);
        output.accept(NestsDensItems.DEN_NEST);
        output.accept(NestsDensItems.ENDANGERED_NEST);
        output.accept(NestsDensItems.FOSSILISED_NEST);
        output.accept(NestsDensItems.DEN_PORTAL_FRAME);
        output.accept(NestsDensItems.DEN_PORTAL_CORE);
        output.accept(NestsDensItems.DEN_PORTAL);
        output.accept(NestsDensItems.DEN_RETURN_PORTAL);
        output.accept(NestsDensItems.NEST_EGG);
        output.accept(NestsDensItems.RARE_LURE);
        output.accept(NestsDensItems.EPIC_LURE);
        output.accept(NestsDensItems.LEGENDARY_LURE);
        output.accept(NestsDensItems.NORMAL_TREAT);
        output.accept(NestsDensItems.FIRE_TREAT);
        output.accept(NestsDensItems.WATER_TREAT);
        output.accept(NestsDensItems.ELECTRIC_TREAT);
        output.accept(NestsDensItems.GRASS_TREAT);
        output.accept(NestsDensItems.ICE_TREAT);
        output.accept(NestsDensItems.FIGHTING_TREAT);
        output.accept(NestsDensItems.POISON_TREAT);
        output.accept(NestsDensItems.GROUND_TREAT);
        output.accept(NestsDensItems.FLYING_TREAT);
        output.accept(NestsDensItems.PSYCHIC_TREAT);
        output.accept(NestsDensItems.BUG_TREAT);
        output.accept(NestsDensItems.ROCK_TREAT);
        output.accept(NestsDensItems.GHOST_TREAT);
        output.accept(NestsDensItems.DRAGON_TREAT);
        output.accept(NestsDensItems.DARK_TREAT);
        output.accept(NestsDensItems.STEEL_TREAT);
        output.accept(NestsDensItems.FAIRY_TREAT);
    }
}
