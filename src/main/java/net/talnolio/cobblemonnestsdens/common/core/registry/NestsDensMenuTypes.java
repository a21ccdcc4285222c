/*
 * Registers the single menu type for the den nest menu and keeps it in DEN_NEST, which stays null
 * until register() runs; once it is set, later calls return early.
 */
package net.talnolio.cobblemonnestsdens.common.core.registry;

import net.talnolio.cobblemonnestsdens.common.menu.DenNestMenu;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public final class NestsDensMenuTypes {

    public static MenuType<DenNestMenu> DEN_NEST;

    private NestsDensMenuTypes() {
    }

    public static void register() {
        if (DEN_NEST != null) {
            return;
        }

        DEN_NEST = Registry.register(
                BuiltInRegistries.MENU,
                ResourceLocation.tryParse("cobblemonnestsdens:den_nest"),
                createDenNest()
        );
    }

    public static MenuType<DenNestMenu> createDenNest() {
        // DenNestMenu::new is the factory the menu type calls to build each menu, and
        // DEFAULT_FLAGS keeps the type enabled without any experimental feature flag.
        return new MenuType<>(DenNestMenu::new, FeatureFlags.DEFAULT_FLAGS);
    }
}
