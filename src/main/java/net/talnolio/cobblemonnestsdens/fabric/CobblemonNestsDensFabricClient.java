/*
 * Fabric client entry point: after shared client setup it assigns render layers to the three nest
 * blocks and binds renderers to the two nest block entities. It also links the den nest menu to
 * its screen, gives the three glint particles a provider and draws the nest overlay on the HUD.
 */
package net.talnolio.cobblemonnestsdens.fabric;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.talnolio.cobblemonnestsdens.client.NestOverlayRenderer;
import net.talnolio.cobblemonnestsdens.client.NestsAndDensClient;
import net.talnolio.cobblemonnestsdens.client.particle.DenPortalGlintParticle;
import net.talnolio.cobblemonnestsdens.client.render.DenNestBlockEntityRenderer;
import net.talnolio.cobblemonnestsdens.client.render.NestBlockEntityRenderer;
import net.talnolio.cobblemonnestsdens.client.screen.DenNestScreen;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensMenuTypes;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensParticles;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.gui.screens.MenuScreens;

public class CobblemonNestsDensFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        NestsAndDensClient.init();

        // Nest and den nest use the cutout layer, the endangered nest the translucent one.
        BlockRenderLayerMap.INSTANCE.putBlock(NestsDensBlocks.NEST, RenderType.cutout());
        BlockRenderLayerMap.INSTANCE.putBlock(NestsDensBlocks.DEN_NEST, RenderType.cutout());
        BlockRenderLayerMap.INSTANCE.putBlock(NestsDensBlocks.ENDANGERED_NEST, RenderType.translucent());

        // Each factory is called with the renderer context when block entity renderers are built.
        BlockEntityRendererRegistry.register(NestsDensBlockEntities.NEST, NestBlockEntityRenderer::new);
        BlockEntityRendererRegistry.register(NestsDensBlockEntities.DEN_NEST, DenNestBlockEntityRenderer::new);

        // When the server opens a DEN_NEST menu, the client builds a DenNestScreen for it.
        MenuScreens.register(NestsDensMenuTypes.DEN_NEST, DenNestScreen::new);

        // All three glints share one provider class, but each registration receives the sprites of
        // its own particle type, so the three can look different.
        ParticleFactoryRegistry.getInstance().register(NestsDensParticles.RARE_GLINT, DenPortalGlintParticle.Provider::new);
        ParticleFactoryRegistry.getInstance().register(NestsDensParticles.EPIC_GLINT, DenPortalGlintParticle.Provider::new);
        ParticleFactoryRegistry.getInstance().register(NestsDensParticles.LEGENDARY_GLINT, DenPortalGlintParticle.Provider::new);

        // The tick counter is ignored, and the overlay is drawn each time the HUD renders.
        HudRenderCallback.EVENT.register((guiGraphics, tickCounter) -> NestOverlayRenderer.render(guiGraphics));
    }
}
