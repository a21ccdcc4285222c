/*
 * Registers the mod's creative tab in the vanilla registry under cobblemonnestsdens:main, taking
 * its title, icon and contents from the shared NestsDensCreativeTab.
 */
package net.talnolio.cobblemonnestsdens.fabric;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensCreativeTab;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;

public final class NestsDensFabricCreativeTab {
    private static CreativeModeTab TAB;

    private NestsDensFabricCreativeTab() {}

    public static void register() {
        // A repeated call returns here, so the same id is never registered twice.
        if (TAB != null) {
            return;
        }

        // The icon and the contents are callbacks, run when the tab is built for display rather
        // than at registration.
        TAB = Registry.register(
                BuiltInRegistries.CREATIVE_MODE_TAB,
                ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", "main"),
                FabricItemGroup.builder()
                        .title(NestsDensCreativeTab.title())
                        .icon(NestsDensCreativeTab::icon)
                        .displayItems((parameters, output) -> NestsDensCreativeTab.fill(output))
                        .build()
        );
    }
}
