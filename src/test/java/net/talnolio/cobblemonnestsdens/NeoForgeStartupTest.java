/*
 * Starts the host with the mod loaded through NeoForge and checks that its entry point produces
 * the same result as the Fabric path: registry counts, the creative tab, command roots, the
 * end-of-tick handler that sends players out of the den dimension, client render layers,
 * particles, the menu screen, the nest renderer and HUD, and world generation from the biome
 * modifier data. Each block of assertions covers one route into the game, mod bus, game bus or
 * client setup, so a failure points to the registration that broke.
 */
package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.talnolio.cobblemonnestsdens.client.particle.DenPortalGlintParticle;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensMenuTypes;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensParticles;
import net.talnolio.cobblemonnestsdens.common.dimension.NestsDensDimensions;
import org.junit.jupiter.api.Test;

/** Runs in its own JVM (surefire does not reuse forks): the mod is loaded through NeoForge only. */
class NeoForgeStartupTest {
    @Test
    void neoForgeEntryPointRegistersWhatTheFabricPathRegisters() {
        // The argument true starts the host on the NeoForge path that the class note describes.
        Host host = Host.start(true);

        // Registrations through RegisterEvent on the mod bus: the Fabric path's counts.
        assertEquals(9, modEntries(BuiltInRegistries.BLOCK));
        assertEquals(30, modEntries(BuiltInRegistries.ITEM));
        assertEquals(5, modEntries(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(1, modEntries(BuiltInRegistries.MENU));
        assertEquals(3, modEntries(BuiltInRegistries.PARTICLE_TYPE));
        assertEquals(1, modEntries(BuiltInRegistries.CHUNK_GENERATOR));
        assertEquals(2, modEntries(BuiltInRegistries.FEATURE));
        // Exactly one tab is registered under the mod's namespace, and its name and thirty items
        // follow.
        assertEquals(1, modEntries(BuiltInRegistries.CREATIVE_MODE_TAB));
        assertEquals("Nests and Dens", BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main")).getDisplayName().getString());
        assertEquals(30, BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main")).getDisplayItems().size());

        // Commands through RegisterCommandsEvent on the game bus.
        assertTrue(host.server().getCommands().getDispatcher().getRoots().keySet().containsAll(Set.of("test", "nesttest", "denreactivate", "nesthatch")));
        host.command("/test");
        assertEquals("Got species: Bidoof", host.player().chatMessages().getLast());

        // The end-of-tick hook through ServerTickEvent.Post: a player first seen inside the den dimension is sent home.
        ServerPlayer other = host.join("Other");
        // A second player is placed inside the den dimension without going through a portal; a
        // single tick must move them to the overworld.
        other.teleportTo(host.server().getLevel(NestsDensDimensions.DEN_DIMENSION), 0.5D, 65.0D, 0.5D, 0.0F, 0.0F);
        host.tick();
        assertSame(host.overworld(), other.level());

        // Client: setup's queued render layers, particle providers, menu screen, block entity renderers, HUD overlay (game bus).
        assertEquals(RenderType.cutout(), ItemBlockRenderTypes.getRenderLayer(NestsDensBlocks.NEST));
        assertEquals(RenderType.translucent(), ItemBlockRenderTypes.getRenderLayer(NestsDensBlocks.ENDANGERED_NEST));
        assertInstanceOf(DenPortalGlintParticle.class,
                Minecraft.getInstance().particleEngine.createParticle(NestsDensParticles.LEGENDARY_GLINT, 0.5D, -59.0D, 0.5D, 0.0D, 0.0D, 0.0D));
        // MenuScreens.create returns true only when a screen factory is registered for the menu
        // type.
        assertTrue(MenuScreens.create(NestsDensMenuTypes.DEN_NEST, Minecraft.getInstance(), 1, Component.literal("Den Nest")));
        BlockPos nest = new BlockPos(2, -60, 2);
        host.give(host.player(), "cobblemonnestsdens:nest", 1);
        host.hold(host.player(), "cobblemonnestsdens:nest");
        // Using the nest item on the block below places the nest at the nest position.
        host.use(host.player(), nest.below(), Direction.UP);
        host.give(host.player(), "cobblemonnestsdens:fire_treat", 1);
        host.hold(host.player(), "cobblemonnestsdens:fire_treat");
        host.use(host.player(), nest, Direction.UP);
        // The renderer's first output line must begin with the stored treat count and id.
        assertTrue(host.client().render(nest).getFirst().startsWith("1 cobblemonnestsdens:fire_treat"));
        host.look(host.player(), nest);
        // The HUD reads the block the player looks at; its first line names the nest and its last
        // the treat.
        List<String> hud = host.client().hud();
        assertEquals("Nest", hud.getFirst());
        assertEquals("Treat: Fire Treat x1", hud.getLast());

        // World generation from the biome modifier data: the chunks where the Fabric path's BiomeModifications place nests.
        List<Integer> nestChunks = new ArrayList<>();
        // Sixty chunks along x at z 0 are each set to forest and generated, and every chunk whose
        // features include the nest is recorded.
        for (int chunkX = 0; chunkX < 60; chunkX++) {
            host.setBiome(host.overworld(), chunkX, 0, ResourceLocation.withDefaultNamespace("forest"));
            if (host.generate(host.overworld(), chunkX, 0).contains(id("nest"))) {
                nestChunks.add(chunkX);
            }
        }
        // Generation is deterministic, so these chunk indices must equal those the Fabric path
        // places; any change to placement or seed shifts them.
        assertEquals(List.of(15, 17, 45, 56), nestChunks);
    }

    /**
     * Counts registry keys whose namespace equals the mod id, regardless of path.
     */
    private static long modEntries(Registry<?> registry) {
        return registry.keySet().stream().filter(key -> key.getNamespace().equals(NestsAndDens.MODID)).count();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NestsAndDens.MODID, path);
    }
}
