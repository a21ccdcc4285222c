package net.talnolio.cobblemonnestsdens.neoforge;

import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensCreativeTab;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensItems;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensMenuTypes;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensParticles;
import net.talnolio.cobblemonnestsdens.common.dimension.NestsDensDimensions;
import net.talnolio.cobblemonnestsdens.common.worldgen.NestsDensWorldgen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * NeoForge accepts registrations only while its registration event runs, so the shared register()
 * methods are called from that event on the mod bus, in the Fabric entry point's order.
 */
public final class NestsDensNeoForgeRegistries {
    private NestsDensNeoForgeRegistries() {
    }

    public static void register(IEventBus modEventBus) {
        // RegisterEvent fires once for each registry, so this listener runs many times during
        // startup.
        modEventBus.addListener(RegisterEvent.class, event -> {
            // Every register() returns early once it has run, so the first registry's event
            // registers everything and the later events change nothing.
            NestsDensBlocks.register();
            NestsDensItems.register();
            NestsDensBlockEntities.register();
            NestsDensMenuTypes.register();
            NestsDensParticles.register();
            NestsDensDimensions.register();
            NestsDensWorldgen.register();
            // The tab is added only during the creative-tab registry's own event. Without this
            // check it would be registered again on every other registry's event.
            if (event.getRegistryKey().equals(Registries.CREATIVE_MODE_TAB)) {
                // The icon and the display items are given as callbacks, so items are looked up
                // when the tab is built or shown, not while registries are still being filled.
                Registry.register(
                        BuiltInRegistries.CREATIVE_MODE_TAB,
                        ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", "main"),
                        CreativeModeTab.builder()
                                .title(NestsDensCreativeTab.title())
                                .icon(NestsDensCreativeTab::icon)
                                .displayItems((parameters, output) -> NestsDensCreativeTab.fill(output))
                                .build());
            }
        });
    }
}
