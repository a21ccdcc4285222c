/*
 * Checks nest eggs: walking adds distance to the egg's custom data, and once the required distance
 * is reached the egg hatches a boosted charmander into the party, then the PC, then into the
 * world. JUnit creates a new instance for each test, so each gets its own Host and a freshly named
 * player, and the egg helper puts the egg stack into a chosen inventory slot. The tests also cover
 * the flame body discount, tooltip wording and the /nesthatch inventory command.
 */
package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.*;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.nio.file.*;
import java.util.List;
import host.Host;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.*;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensItems;
import net.talnolio.cobblemonnestsdens.common.den.*;
import net.talnolio.cobblemonnestsdens.common.item.NestEggItem;
import org.junit.jupiter.api.Test;

class NestEggTest {
    /**
     * Shared across instances so that each test's player gets a new name.
     */
    static int players;
    Host host = Host.start();
    /** The creature mod's party and PC outlive the server: a new player for each test. */
    ServerPlayer player = host.join("Hatcher" + players++);

    /** An epic charmander egg with HP IV, speed EV and shiny boosts, put in the slot (40: the offhand). */
    ItemStack egg(ServerPlayer owner, int slot) {
        DenEggReward reward = new DenEggReward(PokemonSpecies.getByName("charmander"), List.of(Stats.HP), List.of(Stats.SPEED), true, DenForm.EPIC);
        // The stack is read back from the inventory so assertions follow the stack the player
        // actually holds.
        owner.getInventory().setItem(slot, NestEggItem.createDenReward(reward, owner, NestsDensItems.NEST_EGG));
        return owner.getInventory().getItem(slot);
    }

    static void assertBoosted(Pokemon pokemon, boolean boosted) {
        assertEquals("charmander lv1", pokemon.getSpecies().getName() + " lv" + pokemon.getLevel());
        // Boosted means all three at once: HP IV 31, speed EV 252 and shiny.
        assertEquals(boosted, pokemon.getIvs().get(Stats.HP) == 31 && pokemon.getEvs().get(Stats.SPEED) == 252 && pokemon.getShiny());
    }

    static int data(ItemStack egg, String key) {
        // A missing key reads as 0, which is how unwritten progress shows up.
        return egg.get(DataComponents.CUSTOM_DATA).copyTag().getInt(key);
    }

    void walk(int blocks) {
        host.walk(player, blocks);
        // The tick after walking is what lets the egg pick up the distance.
        host.tick();
    }

    int balls() {
        // Slot 0 holds the poke balls given before the egg, so its count shows balls spent.
        return player.getInventory().getItem(0).getCount();
    }

    @Test
    void walkingHatchesTheEggIntoThePartyWithABall() {
        host.give(player, "cobblemon:poke_ball", 3);
        ItemStack egg = egg(player, 1);
        // 5119 blocks fall one short of the 5120 the default distance needs.
        walk(5119);
        assertFalse(egg.isEmpty());
        walk(1);
        assertTrue(egg.isEmpty());
        // Hatching into the party spends one of the three balls.
        assertEquals(2, balls());
        assertBoosted(Cobblemon.INSTANCE.getStorage().getParty(player).get(0), true);
    }

    @Test
    void progressIsWrittenIn400CmBatchesAndNotWhileHeld() {
        ItemStack egg = egg(player, 1);
        // Three blocks are 300 cm, below the 400 cm batch, so nothing is written yet.
        walk(3);
        assertEquals(0, data(egg, "ProgressCm"));
        walk(1);
        // The fourth block completes a batch: progress and the last seen distance are both 400 cm.
        assertEquals(List.of(400, 400), List.of(data(egg, "ProgressCm"), data(egg, "LastDistanceCm")));

        // With the egg in the selected slot, the ten blocks walked are not credited.
        player.getInventory().selected = 1;
        walk(10);
        player.getInventory().setItem(1, ItemStack.EMPTY);
        player.getInventory().setItem(40, egg);
        host.tick();
        // In the offhand the egg still gains no progress.
        assertEquals(400, data(egg, "ProgressCm"));
        player.getInventory().setItem(40, ItemStack.EMPTY);
        player.getInventory().setItem(5, egg);
        host.tick();
        // Moved to a slot that is neither hand, it is credited the 1000 cm walked meanwhile at
        // once: 400 + 1000 = 1400.
        assertEquals(1400, data(egg, "ProgressCm"));

        player.getInventory().selected = 5;
        walk(5120);
        assertTrue(egg.isEmpty());
    }

    @Test
    void flameBodyCutsTheDistanceByAQuarter() {
        // A slugma in the party supplies flame body, which shortens the required distance.
        Cobblemon.INSTANCE.getStorage().getParty(player).add(PokemonProperties.Companion.parse("cobblemon:slugma").create());
        ItemStack egg = egg(player, 1);
        walk(3839);
        // Required distance is three quarters of 512000 cm, i.e. 384000 cm or 3840 blocks, so 3839
        // blocks do not hatch it.
        assertEquals(384000, data(egg, "RequiredDistanceCm"));
        walk(1);
        assertTrue(egg.isEmpty());
    }

    @Test
    void fullPartyGoesToPcNoStorageOrBallSpawnsTheBoostedPokemon() {
        // Adding stops returning true once the party is full.
        while (Cobblemon.INSTANCE.getStorage().getParty(player).add(new Pokemon())) {
        }
        host.give(player, "cobblemon:poke_ball", 2);
        assertTrue(NestEggItem.hatchNow(egg(player, 1), player));
        assertBoosted(Cobblemon.INSTANCE.getStorage().getPC(player).get(0), true);
        // A full party sends the hatch to the PC, still spending one ball.
        assertEquals(1, balls());

        while (Cobblemon.INSTANCE.getStorage().getPC(player).add(new Pokemon())) {
        }
        // With the PC full too, hatching still succeeds but spends no ball and spawns the creature
        // in the world.
        assertTrue(NestEggItem.hatchNow(egg(player, 1), player));
        assertEquals(1, balls());
        // The host player has no ball, so this hatch also spawns in the world.
        assertTrue(NestEggItem.hatchNow(egg(host.player(), 1), host.player()));

        List<PokemonEntity> spawned = host.overworld().getAllEntities().stream().filter(PokemonEntity.class::isInstance).map(PokemonEntity.class::cast).toList();
        assertEquals(2, spawned.size());
        spawned.forEach(entity -> assertBoosted(entity.getPokemon(), true));
        // The first spawned entity stands on the full-storage player's block.
        assertEquals(player.blockPosition(), spawned.getFirst().blockPosition());
    }

    @Test
    void tooltipTellsHowCloseTheEggIs() throws Exception {
        Path config = Path.of("config", "cobblemonnestsdens.json");
        try {
            // Average steps of 255 times 41 divide the distance into units of 255 blocks for the
            // thresholds below.
            Files.writeString(config, "{\"average_egg_hatch_steps\": " + 255 * 41 + "}");
            NestsDensConfig.load();
            ItemStack egg = egg(player, 1);
            StringBuilder seen = new StringBuilder();
            // Walked totals are 0, 255, 7901, 7905, 9176 and 9180 blocks, i.e. units 0, 1, just
            // under 31, 31, just under 36 and 36; each 4-block step is one 400 cm batch, so the
            // wording must change exactly at 1, 31 and 36 units.
            for (int blocks : new int[] {0, 255, 255 * 30 - 4, 4, 255 * 5 - 4, 4}) {
                walk(blocks);
                // The first two tooltip lines are skipped; the rest are joined with semicolons.
                egg.getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL).stream().skip(2).forEach(line -> seen.append(line.getString()).append(';'));
            }
            assertEquals("Epic;Will take a long time to hatch;Epic;Will take a while to hatch;Epic;Will take a while to hatch;"
                    + "Epic;Hatching soon;Epic;Hatching soon;Epic;Hatching very soon;", seen.toString());
        } finally {
            // The written config is removed and reloaded so later tests see the defaults.
            Files.delete(config);
            NestsDensConfig.load();
        }
    }

    @Test
    void hatchInventoryCountsEveryEggIncludingTheOffhand() {
        ServerPlayer player = host.player();
        // Eggs go into slots 3, 20 and 40, the last being the offhand.
        egg(player, 3);
        egg(player, 20);
        egg(player, 40);
        // The command returns how many eggs it hatched.
        assertEquals(3, host.command("/nesthatch inventory"));
        assertEquals("Hatched 3 nest eggs.", player.chatMessages().getLast());
        assertTrue(player.getOffhandItem().isEmpty());
        // With no eggs left, the command fails and returns 0.
        assertEquals(0, host.command("/nesthatch inventory"));
        assertEquals("[failure] No valid nest eggs found in your inventory.", player.chatMessages().getLast());
    }
}
