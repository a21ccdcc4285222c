/*
 * Fabric common entry point: it registers the mod's content registries and creative tab, runs
 * shared initialisation, then adds the placed nest and den features to biomes carrying the
 * HAS_NESTS tag. It also hooks the den player tracker into the server tick loop and registers the
 * mod's commands through Fabric's callback.
 */
package net.talnolio.cobblemonnestsdens.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.common.command.NestsAndDensCommandRegistry;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensItems;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensMenuTypes;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensParticles;
import net.talnolio.cobblemonnestsdens.common.dimension.NestsDensDimensions;
import net.talnolio.cobblemonnestsdens.common.portal.DenPlayerLifecycleTracker;
import net.talnolio.cobblemonnestsdens.common.worldgen.NestsDensBiomeTags;
import net.talnolio.cobblemonnestsdens.common.worldgen.NestsDensWorldgen;
import net.minecraft.world.level.levelgen.GenerationStep;

public class CobblemonNestsDensFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Domain registries first.
        NestsDensBlocks.register();
        NestsDensItems.register();
        NestsDensBlockEntities.register();
        NestsDensMenuTypes.register();
        NestsDensParticles.register();
        NestsDensDimensions.register();
        NestsDensWorldgen.register();

        NestsDensFabricCreativeTab.register();

        // Shared initialisation is called only after every registry and the creative tab above
        // have been registered.
        NestsAndDens.init();

        // Place nests and dens in every biome tagged as having nests.
        BiomeModifications.addFeature(
                context -> context.hasTag(NestsDensBiomeTags.HAS_NESTS),
                GenerationStep.Decoration.UNDERGROUND_DECORATION,
                NestsDensWorldgen.NEST_PLACED);
        BiomeModifications.addFeature(
                context -> context.hasTag(NestsDensBiomeTags.HAS_NESTS),
                GenerationStep.Decoration.SURFACE_STRUCTURES,
                NestsDensWorldgen.DEN_PLACED);

        // Runs at the end of each server tick and receives the server instance.
        ServerTickEvents.END_SERVER_TICK.register(DenPlayerLifecycleTracker::tick);

        // Commands are added each time the server builds its command dispatcher, not once at this
        // point.
        CommandRegistrationCallback.EVENT.register(NestsAndDensCommandRegistry::registerCommands);
    }
}
