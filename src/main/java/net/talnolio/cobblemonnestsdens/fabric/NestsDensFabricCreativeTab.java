package net.talnolio.cobblemonnestsdens.fabric;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensCreativeTab;
import net.minecraft.class_1761;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Fabric-side registration of the shared creative tab; its title, icon and contents come from
 * NestsDensCreativeTab.
 */
public final class NestsDensFabricCreativeTab {
    private static class_1761 TAB;

    private NestsDensFabricCreativeTab() {}

    public static void register() {
        // Guard against repeat calls; registering the same id a second time would fail in the
        // registry.
        if (TAB != null) {
            return;
        }

        // The icon supplier runs lazily, so items only need to exist by the time the tab is first
        // displayed.
        TAB = class_2378.method_10230(
                class_7923.field_44687,
                class_2960.method_60655("cobblemonnestsdens", "main"),
                FabricItemGroup.builder()
                        .method_47321(NestsDensCreativeTab.title())
                        .method_47320(NestsDensCreativeTab::icon)
                        .method_47317((parameters, output) -> NestsDensCreativeTab.fill(output))
                        .method_47324()
        );
    }
}
