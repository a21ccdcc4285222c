/*
 * Client-side tests that drive a Host harness. They place nests and cores, add treats, advance
 * game time, then check HUD overlay lines, the overlay panel's geometry at configured offsets,
 * repair of the client config file, block entity render output, den nest screen buttons and lure
 * glint particles. Tests that write the client config record the file's prior contents once, and
 * an @AfterEach restores or deletes it and reloads the config. NEST and CORE are fixed positions
 * shared by the tests and helpers.
 */
package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.talnolio.cobblemonnestsdens.client.NestsDensClientConfig;
import net.talnolio.cobblemonnestsdens.client.particle.DenPortalGlintParticle;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * Relative to the working directory. It is the real config file, which is why
     * restoreClientConfig puts it back.
     */
    private static final Path CLIENT_CONFIG = Path.of("config", "cobblemonnestsdens-client.json");
    /**
     * The nest ends up here because placeNest uses the item on the block below.
     */
    private static final BlockPos NEST = new BlockPos(2, -60, 2);
    private static final BlockPos CORE = new BlockPos(-2, -60, 0);
    /**
     * Null with configChanged set means no file existed before the test, so restoring deletes it.
     */
    private String savedConfig;
    private boolean configChanged;

    @Test
    void overlayShowsTheNestAndTheCoreUnderTheCrosshair() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        placeNest(host);
        host.look(player, NEST);
        // Ticks are converted to seconds and shown as mm:ss; for example, 2400 ticks gives 120 s,
        // shown as "02:00".
        int seconds = NestsDensConfig.nestEggIntervalTicks() / 20;
        assertEquals(List.of("Nest", "Habitat: Forest", String.format("Next egg in %02d:%02d", seconds / 60, seconds % 60)), host.client().hud());
        addTreat(host);
        // The treat line is appended after the countdown, so only the last line is checked.
        assertEquals("Treat: Fire Treat x1", host.client().hud().getLast());
        layEgg(host);
        // Once the egg is laid the countdown becomes "Egg ready" and the treat line is gone.
        assertEquals(List.of("Nest", "Habitat: Forest", "Egg ready"), host.client().hud());

        host.overworld().setBlock(CORE, Host.parseState("cobblemonnestsdens:den_portal_core"), Block.UPDATE_ALL);
        host.look(player, CORE);
        host.tick();
        // No frame blocks are placed around CORE, which is why the last line reports an incomplete
        // frame.
        assertEquals(List.of("Den Portal Core", "Habitat: Forest", "Ready", "Cannot open: frame incomplete"), host.client().hud());
    }

    @Test
    void overlayIsPlacedAtTheConfiguredOffsetAndKeptOnScreen() throws IOException {
        Host host = Host.start();
        host.overworld().setBlock(CORE, Host.parseState("cobblemonnestsdens:den_portal_core"), Block.UPDATE_ALL);
        // The hit result is set on the client directly instead of turning the player, and a client
        // tick builds the overlay lines.
        host.client().setHitResult(new BlockHitResult(Vec3.atCenterOf(CORE), Direction.UP, CORE, false));
        host.client().tick();
        // Three lines of at most 15 characters: 90 by 34 px, the fill 3 px out left and top, 5 px right.
        loadClientConfig("{\"overlay_x\": 20, \"overlay_y\": 30}");
        // Offset (20,30): the fill starts 3 px out at 17,27 and ends at 20+90+5 = 115 and 30+34 =
        // 64.
        assertEquals(List.of("fill 17,27 to 115,64 #90000000", "text \"Den Portal Core\" at 20,30 #FFFFFF"), drawHud(320, 240));
        loadClientConfig("{\"overlay_x\": 300, \"overlay_y\": 220}");
        // Offset (300,220) would overflow a 320×240 screen, so the panel is pulled back until the
        // fill ends at 320,240, putting the text at 320-5-90 = 225 and 240-34 = 206.
        assertEquals(List.of("fill 222,203 to 320,240 #90000000", "text \"Den Portal Core\" at 225,206 #FFFFFF"), drawHud(320, 240));
        // The 60×20 screen is smaller than the panel: the text is pinned to 0,0 and the fill
        // spills past every edge, so the left and top limits win over the right and bottom.
        assertEquals(List.of("fill -3,-3 to 95,34 #90000000", "text \"Den Portal Core\" at 0,0 #FFFFFF"), drawHud(60, 20));
    }

    @Test
    void clientConfigIsRewrittenWithDefaultsForBadValues() throws IOException {
        // A negative x and a non-numeric y are each replaced by the defaults 70 and 7, and the
        // unknown "note" key is kept.
        assertEquals(JsonParser.parseString("{\"overlay_x\": 70, \"overlay_y\": 7, \"note\": \"kept\"}"),
                loadClientConfig("{\"overlay_x\": -4, \"overlay_y\": \"left\", \"note\": \"kept\"}"));
        assertEquals(List.of(70, 7), offsets());
        // A missing key is added with its default while a valid value is kept.
        assertEquals(JsonParser.parseString("{\"overlay_x\": 70, \"overlay_y\": 12}"), loadClientConfig("{\"overlay_y\": 12}"));
        assertEquals(List.of(70, 12), offsets());
        // Unparseable JSON causes the whole file to be rewritten with both defaults.
        assertEquals(JsonParser.parseString("{\"overlay_x\": 70, \"overlay_y\": 7}"), loadClientConfig("{\"overlay_x\": 5,"));
        assertEquals(List.of(70, 7), offsets());
    }

    @Test
    void nestRendererDrawsTheTreatsAndThenTheEgg() {
        Host host = Host.start();
        placeNest(host);
        assertEquals(List.of(), host.client().render(NEST));
        addTreat(host);
        addTreat(host);
        // Two treats of one kind are drawn as a single stack of 2, lying flat (rotated 90° about
        // x).
        assertEquals(List.of("2 cobblemonnestsdens:fire_treat GROUND at (0.500, 0.365, 0.500) rotation (90.0, 0.0, 0.0) scale (0.350, 0.350, 0.350)"),
                host.client().render(NEST));
        layEgg(host);
        List<String> drawn = host.client().render(NEST);
        assertEquals(2, drawn.size());
        // The model number varies, so only its digits are matched.
        assertTrue(drawn.get(0).matches("1 cobblemonnestsdens:nest_egg model \\d+ FIXED at \\(0.500, 0.438, 0.500\\) rotation \\(0.0, 0.0, 0.0\\) scale \\(0.600, 0.600, 0.600\\)"), drawn.get(0));
        assertTrue(drawn.get(1).contains("rotation (0.0, 90.0, 0.0)"), drawn.get(1));
    }

    @Test
    void denNestRendererLaysEggsOutByFootprintLegendaryAndFossilised() {
        Host host = Host.start();
        BlockPos medium = new BlockPos(0, -60, 3);
        BlockPos large = new BlockPos(4, -60, -2);
        BlockPos legendary = new BlockPos(0, -60, -3);
        List<String> mediumEggs = renderAt(host, medium, "cobblemonnestsdens:den_nest[footprint=medium]");
        assertEquals(8, mediumEggs.size());
        // Every medium-footprint egg shares the same height and scale.
        assertTrue(mediumEggs.stream().allMatch(egg -> egg.contains(", 0.380, ") && egg.endsWith("scale (0.480, 0.480, 0.480)")), mediumEggs.toString());
        // The layout is kept from frame to frame.
        assertEquals(mediumEggs, host.client().render(medium));
        List<String> largeEggs = renderAt(host, large, "cobblemonnestsdens:den_nest[footprint=large]");
        assertEquals(14, largeEggs.size());
        assertTrue(largeEggs.stream().allMatch(egg -> egg.contains(", 0.560, ") && egg.endsWith("scale (0.540, 0.540, 0.540)")), largeEggs.toString());
        // The fossilised nest with the same footprint draws no eggs.
        assertEquals(List.of(), renderAt(host, large, "cobblemonnestsdens:fossilised_nest[footprint=large]"));

        // A legendary nest's one egg shows once its species is chosen, on first opening.
        assertEquals(List.of(), renderAt(host, legendary, "cobblemonnestsdens:endangered_nest"));
        // The first use opens the nest and chooses the species, after which the egg is drawn.
        host.use(host.player(), legendary, Direction.UP);
        List<String> egg = host.client().render(legendary);
        assertEquals(2, egg.size());
        assertTrue(egg.get(1).matches(".* FIXED at \\(0.500, 1.200, 0.500\\) rotation \\(0.0, 90.0, 0.0\\) scale \\(0.620, 0.620, 0.620\\)"), egg.get(1));
    }

    @Test
    void denNestScreenButtonsFollowTheMenuData() {
        Host host = Host.start();
        int max = NestsDensConfig.maxDenEggRerolls();
        open(host, new BlockPos(0, -60, 3), "cobblemonnestsdens:den_nest");
        assertEquals(List.of("button 0 \"Search\" active visible", "button 1 \"Take\" active visible"), buttons(host));
        // The background (dimming, then the screen's image) is drawn once a frame.
        assertEquals(2, host.client().screen().stream().filter(line -> line.startsWith("fill") || line.startsWith("blit")).count());
        int searches = 0;
        // click returns false once Search turns inactive, so the loop counts the accepted
        // searches.
        while (host.client().click("Search")) {
            searches++;
        }
        assertEquals(max, searches);
        assertTrue(host.client().screen().stream().anyMatch(line -> line.startsWith("text \"Searches: " + max + "/" + max + "\"")));
        assertEquals(List.of("button 0 \"Search\" inactive visible", "button 1 \"Take\" active visible"), buttons(host));
        // A medium den nest gives one egg: then it is completed for this player.
        assertTrue(host.client().click("Take"));
        assertEquals(List.of("button 0 \"Search\" inactive visible", "button 1 \"Take\" inactive visible"), buttons(host));

        open(host, new BlockPos(0, -60, -3), "cobblemonnestsdens:endangered_nest");
        // The endangered nest hides Search entirely and shows no counter.
        assertEquals(List.of("button 0 \"Search\" inactive hidden", "button 1 \"Take\" active visible"), buttons(host));
        assertTrue(host.client().screen().stream().noneMatch(line -> line.contains("Searches")));

        open(host, new BlockPos(-3, -60, 0), "cobblemonnestsdens:fossilised_nest");
        // The fossilised nest labels the first button Excavate and its counter starts at 0.
        assertEquals(List.of("button 0 \"Excavate\" active visible", "button 1 \"Take\" active visible"), buttons(host));
        assertTrue(host.client().screen().stream().anyMatch(line -> line.startsWith("text \"Excavations: 0/" + max + "\"")));
    }

    @Test
    void aLuredCoresGlintParticlesReachTheClientAndFade() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        host.overworld().setBlock(CORE, Host.parseState("cobblemonnestsdens:den_portal_core"), Block.UPDATE_ALL);
        host.give(player, "cobblemonnestsdens:rare_lure", 1);
        host.hold(player, "cobblemonnestsdens:rare_lure");
        assertEquals("item used", host.use(player, CORE, Direction.UP));
        List<Particle> burst = host.client().particles();
        // The lure use sends a burst of 24 glints at full alpha.
        assertEquals(24, burst.size());
        assertTrue(burst.stream().allMatch(glint -> glint instanceof DenPortalGlintParticle && glint.toString().contains("alpha 1.00 sprite cobblemonnestsdens:rare_glint")));
        // After 15 client ticks the glints are still alive but faded below full alpha; 13 more
        // ticks (28 in total) remove them all.
        clientTicks(host, 15);
        assertEquals(24, host.client().particles().size());
        assertTrue(host.client().particles().stream().noneMatch(glint -> glint.toString().contains("alpha 1.00")));
        clientTicks(host, 13);
        assertEquals(List.of(), host.client().particles());

        // While the lure waits, the core keeps sending a small cloud every 40 ticks.
        for (int tick = 0; tick < 40 && host.client().particles().isEmpty(); tick++) {
            host.tick();
        }
        assertEquals(6, host.client().particles().size());
    }

    @AfterEach
    void restoreClientConfig() throws IOException {
        // This runs only if the test wrote the config.
        if (configChanged) {
            if (savedConfig == null) {
                Files.deleteIfExists(CLIENT_CONFIG);
            } else {
                Files.writeString(CLIENT_CONFIG, savedConfig);
            }
            // Reloading keeps NestsDensClientConfig's values in step with the restored file for
            // later tests.
            NestsDensClientConfig.load();
        }
    }

    private JsonObject loadClientConfig(String json) throws IOException {
        // Only the first write in a test records the original, so several loads in one test still
        // restore the pre-test file.
        if (!configChanged) {
            savedConfig = Files.exists(CLIENT_CONFIG) ? Files.readString(CLIENT_CONFIG) : null;
            configChanged = true;
        }
        // The config directory may not exist yet.
        Files.createDirectories(CLIENT_CONFIG.getParent());
        Files.writeString(CLIENT_CONFIG, json);
        NestsDensClientConfig.load();
        // Returns the file as load left it, so tests can see how bad values were rewritten.
        return JsonParser.parseString(Files.readString(CLIENT_CONFIG)).getAsJsonObject();
    }

    private static List<Integer> offsets() {
        return List.of(NestsDensClientConfig.overlayX(), NestsDensClientConfig.overlayY());
    }

    /** The panel's fill and first line, drawn through the loader's HUD hook. */
    private static List<String> drawHud(int width, int height) {
        GuiGraphics graphics = new GuiGraphics(width, height);
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, DeltaTracker.ONE);
        // subList throws if fewer than two draws were recorded.
        return graphics.recorded().subList(0, 2);
    }

    private static void placeNest(Host host) {
        host.give(host.player(), "cobblemonnestsdens:nest", 1);
        host.hold(host.player(), "cobblemonnestsdens:nest");
        // Using the nest item on the top face of the block below places the nest at NEST.
        host.use(host.player(), NEST.below(), Direction.UP);
    }

    private static void addTreat(Host host) {
        host.give(host.player(), "cobblemonnestsdens:fire_treat", 1);
        host.hold(host.player(), "cobblemonnestsdens:fire_treat");
        // Asserts the nest accepted the treat.
        assertEquals("block used the item", host.use(host.player(), NEST, Direction.UP));
    }

    private static void layEgg(Host host) {
        // Moves game time a full egg interval ahead, then runs 20 server ticks, after which the
        // tests expect the egg to be ready.
        host.server().setGameTime(host.server().getGameTime() + NestsDensConfig.nestEggIntervalTicks());
        host.tick(20);
    }

    private static List<String> renderAt(Host host, BlockPos pos, String state) {
        // Replaces any block already at pos, so repeated calls at one position swap the nest kind.
        host.overworld().setBlock(pos, Host.parseState(state), Block.UPDATE_ALL);
        return host.client().render(pos);
    }

    private static void open(Host host, BlockPos pos, String block) {
        host.overworld().setBlock(pos, Host.parseState(block), Block.UPDATE_ALL);
        // "block used" confirms the block handled the use; the tests then read its screen.
        assertEquals("block used", host.use(host.player(), pos, Direction.UP));
    }

    private static List<String> buttons(Host host) {
        // Button positions are stripped so the assertions do not depend on screen layout.
        return host.client().screen().stream().filter(line -> line.startsWith("button")).map(line -> line.replaceFirst(" at \\S+ \\S+", "")).toList();
    }

    private static void clientTicks(Host host, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // Only the client ticks; the server does not advance.
            host.client().tick();
        }
    }
}
