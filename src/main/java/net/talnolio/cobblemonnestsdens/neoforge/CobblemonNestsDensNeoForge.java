/*
 * Connects the mod to NeoForge's mod and game event buses. The constructor registers content on
 * the mod bus, runs the shared init, and subscribes this instance to the game bus for command
 * registration and a per-tick call to the den player tracker. Two nested client-only classes are
 * subscribed by annotation: one handles mod-bus setup of render layers, block-entity renderers,
 * menu screens and particle providers, and the other draws the nest overlay during GUI rendering.
 * The mod id string in each annotation must match the one in @Mod.
 */
package net.talnolio.cobblemonnestsdens.neoforge;

import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.client.NestOverlayRenderer;
import net.talnolio.cobblemonnestsdens.client.NestsAndDensClient;
import net.talnolio.cobblemonnestsdens.client.particle.DenPortalGlintParticle;
import net.talnolio.cobblemonnestsdens.client.render.DenNestBlockEntityRenderer;
import net.talnolio.cobblemonnestsdens.client.render.NestBlockEntityRenderer;
import net.talnolio.cobblemonnestsdens.client.screen.DenNestScreen;
import net.talnolio.cobblemonnestsdens.common.command.NestsAndDensCommandRegistry;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensMenuTypes;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensParticles;
import net.talnolio.cobblemonnestsdens.common.portal.DenPlayerLifecycleTracker;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod("cobblemonnestsdens")
public class CobblemonNestsDensNeoForge {

    /**
     * NeoForge passes the mod event bus into the constructor; content registration attaches to it
     * before the shared init runs.
     */
    public CobblemonNestsDensNeoForge(IEventBus modEventBus) {
        NestsDensNeoForgeRegistries.register(modEventBus);
        NestsAndDens.init();

        // register(this) subscribes the instance's non-static @SubscribeEvent methods; command and
        // tick events are posted on this game bus, not on the mod bus.
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onCommandRegistration(RegisterCommandsEvent event) {
        NestsAndDensCommandRegistry.registerCommands(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        DenPlayerLifecycleTracker.tick(event.getServer());
    }

    /**
     * Dist.CLIENT keeps this class from loading on a dedicated server, where the client renderer
     * classes it refers to do not exist.
     */
    @EventBusSubscriber(modid = "cobblemonnestsdens", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ClientEvents {
        private ClientEvents() {}

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            NestsAndDensClient.init();
            // enqueueWork defers the render-layer calls to the main thread, whereas the client
            // init above runs directly on the event's thread.
            event.enqueueWork(() -> {
                // Cutout suits textures with fully transparent pixels; the endangered nest uses
                // translucent for partly transparent pixels.
                ItemBlockRenderTypes.setRenderLayer(NestsDensBlocks.NEST, RenderType.cutout());
                ItemBlockRenderTypes.setRenderLayer(NestsDensBlocks.DEN_NEST, RenderType.cutout());
                ItemBlockRenderTypes.setRenderLayer(NestsDensBlocks.ENDANGERED_NEST, RenderType.translucent());
            });
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(NestsDensBlockEntities.NEST, NestBlockEntityRenderer::new);
            event.registerBlockEntityRenderer(NestsDensBlockEntities.DEN_NEST, DenNestBlockEntityRenderer::new);
        }

        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            // Binds the screen to the menu type, so a den nest menu opened on the client shows
            // DenNestScreen.
            event.register(NestsDensMenuTypes.DEN_NEST, DenNestScreen::new);
        }

        @SubscribeEvent
        public static void registerParticles(RegisterParticleProvidersEvent event) {
            // The three glint types share one provider class, and each registration gets its own
            // sprite set.
            event.registerSpriteSet(NestsDensParticles.RARE_GLINT, DenPortalGlintParticle.Provider::new);
            event.registerSpriteSet(NestsDensParticles.EPIC_GLINT, DenPortalGlintParticle.Provider::new);
            event.registerSpriteSet(NestsDensParticles.LEGENDARY_GLINT, DenPortalGlintParticle.Provider::new);
        }
    }

    @EventBusSubscriber(modid = "cobblemonnestsdens", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static final class ClientGameEvents {
        private ClientGameEvents() {}

        @SubscribeEvent
        public static void renderNestOverlay(RenderGuiLayerEvent.Post event) {
            // This event fires after each GUI layer, so the name check draws the overlay once per
            // frame, just after the hotbar.
            if (event.getName().equals(VanillaGuiLayers.HOTBAR)) {
                NestOverlayRenderer.render(event.getGuiGraphics());
            }
        }
    }
}
