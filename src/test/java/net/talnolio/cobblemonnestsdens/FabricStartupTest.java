/*
 * Starts the host through the Fabric entry points and checks what they set up: entry counts under
 * the mod's namespace in several registries, the creative tab's contents, the den dimension, the
 * command roots, default config values, the /test reply, client render layers and particles, and
 * the guardian mixin on creature entities. The counts match those in the NeoForge startup test, so
 * the two load paths are held to the same totals.
 */
package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import host.Host;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.talnolio.cobblemonnestsdens.client.particle.DenPortalGlintParticle;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensParticles;
import net.talnolio.cobblemonnestsdens.common.entity.DenGuardianPokemon;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class FabricStartupTest {
    @Test
    void fabricEntryPointsRegisterTheModAndTheTestCommandAnswers() throws Exception {
        Host host = Host.start();

        // Counts are by namespace, so adding or removing any mod block changes this number.
        assertEquals(9, modEntries(BuiltInRegistries.BLOCK));
        assertEquals(30, modEntries(BuiltInRegistries.ITEM));
        assertEquals(5, modEntries(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(1, modEntries(BuiltInRegistries.MENU));
        assertEquals(3, modEntries(BuiltInRegistries.PARTICLE_TYPE));
        assertEquals(1, modEntries(BuiltInRegistries.CHUNK_GENERATOR));
        assertEquals(2, modEntries(BuiltInRegistries.FEATURE));
        // The main tab shows thirty items, the same as the mod's item count.
        assertEquals(30, BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main")).getDisplayItems().size());
        assertNotNull(host.server().getLevel(net.talnolio.cobblemonnestsdens.common.dimension.NestsDensDimensions.DEN_DIMENSION));
        assertTrue(host.server().getCommands().getDispatcher().getRoots().keySet().containsAll(Set.of("test", "nesttest", "denreactivate", "nesthatch")));

        // The config file must exist in the working directory once the host has started; two of
        // its defaults are checked.
        JsonObject config = JsonParser.parseString(Files.readString(Path.of("config", "cobblemonnestsdens.json"))).getAsJsonObject();
        assertEquals(18, config.get("nest_rarity_chance").getAsInt());
        assertEquals(16, config.get("max_den_egg_rerolls").getAsInt());

        host.command("/test");
        // The command's reply is the player's latest chat line.
        assertEquals("Got species: Bidoof", host.player().chatMessages().getLast());

        assertEquals(RenderType.cutout(), ItemBlockRenderTypes.getRenderLayer(NestsDensBlocks.NEST));
        assertEquals(RenderType.translucent(), ItemBlockRenderTypes.getRenderLayer(NestsDensBlocks.ENDANGERED_NEST));
        // Creating the particle returns the glint class only if a provider for this particle type
        // is registered on the client.
        assertInstanceOf(DenPortalGlintParticle.class,
                Minecraft.getInstance().particleEngine.createParticle(NestsDensParticles.EPIC_GLINT, 0.5D, -59.0D, 0.5D, 0.0D, 0.0D, 0.0D));

        // The mixins are in: the creature mod's entity carries the guardian interface.
        assertInstanceOf(DenGuardianPokemon.class, PokemonProperties.Companion.parse("cobblemon:bidoof").createEntity(host.overworld()));
    }

    private static long modEntries(Registry<?> registry) {
        // Counts registry keys whose namespace equals the mod id, regardless of path.
        return registry.keySet().stream().filter(key -> key.getNamespace().equals(NestsAndDens.MODID)).count();
    }

    /**
     * Builds an id in the mod's namespace from a path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NestsAndDens.MODID, path);
    }
}
