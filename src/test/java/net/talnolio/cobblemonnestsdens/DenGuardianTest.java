/*
 * Drives den guardian Pokémon through a live Host server, ticking it and reading entity and player
 * state. awakeGuardian spawns a guardian that is already awake and has HOME as its home, while the
 * first test wakes a guardian that a nest spawned asleep. Both kinds expose their flags through
 * the DenGuardianPokemon view that flags() casts to. The tests cover target choice, sparing, hit
 * damage and rate, returning home, battle pauses, and save and load. The last two tests follow a
 * den reward bonus from a fossil item through the fossil analyzer at MACHINE into the revived
 * Pokémon's stats.
 */
package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.block.multiblock.FossilMultiblockStructure;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import host.Host;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.talnolio.cobblemonnestsdens.common.block.*;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenNestBlockEntity;
import net.talnolio.cobblemonnestsdens.common.den.*;
import net.talnolio.cobblemonnestsdens.common.entity.DenGuardianPokemon;
import org.junit.jupiter.api.Test;

/** Guardians live at x 40, away from the host's own player; each test joins its own players. */
class DenGuardianTest {
    /**
     * Home block of every guardian in these tests; awakeGuardian spawns at its block centre, 40.5,
     * -60.0, 0.5.
     */
    private static final BlockPos HOME = new BlockPos(40, -60, 0);
    /**
     * Where the two fossil tests place the fossil analyzer, four blocks east and four south of
     * HOME.
     */
    private static final BlockPos MACHINE = new BlockPos(44, -60, 4);
    /**
     * JUnit makes a new instance of the test class for each test method by default, so each test
     * gets its own started Host.
     */
    private final Host host = Host.start();

    /**
     * Sets the guardian, awake and home flags before the entity is added to the level, so on its
     * first tick it already counts as an awake guardian.
     */
    private PokemonEntity awakeGuardian(String properties) {
        PokemonEntity entity = PokemonProperties.Companion.parse(properties).createEntity(host.overworld());
        entity.setPos(40.5, -60.0, 0.5);
        flags(entity).cobblemonNestsDens$setDenGuardian(true);
        flags(entity).cobblemonNestsDens$setDenGuardianAwake(true);
        flags(entity).cobblemonNestsDens$setGuardianHome(HOME);
        host.overworld().addFreshEntity(entity);
        return entity;
    }

    /**
     * The cast only succeeds for an entity that implements DenGuardianPokemon, which carries the
     * guardian flags and home position.
     */
    private static DenGuardianPokemon flags(Object entity) {
        return (DenGuardianPokemon) entity;
    }

    /**
     * Puts a freshly joined player on the guardian's row (y -60, z 0.5), so their distance to a
     * guardian at x 40.5 is simply 40.5 minus x.
     */
    private ServerPlayer playerAt(String name, double x) {
        ServerPlayer player = host.join(name);
        player.setPos(x, -60.0, 0.5);
        return player;
    }

    /**
     * Keeps the player one block west of the guardian and clears the knockback from the last hit,
     * so they stay within reach on every tick.
     */
    private static void standBeside(ServerPlayer player, PokemonEntity guardian) {
        player.setPos(guardian.getX() - 1.0, -60.0, guardian.getZ());
        player.setDeltaMovement(0.0, 0.0, 0.0);
    }

    @Test
    void sleepsUntilHitThenChasesAndHitsAPlayerWithoutAHealthyParty() {
        ServerPlayer player = playerAt("Intruder", 30.5);
        DenNestBlock.placeFootprint(host.overworld(), HOME, NestVariant.FOREST, DenSize.MEDIUM);
        DenNestBlockEntity nest = (DenNestBlockEntity) host.overworld().getBlockEntity(HOME);
        nest.initialiseGuardian(player);
        // The nest spawns the guardian itself; this test spawns no other Pokémon, so the first
        // PokemonEntity found is the guardian.
        PokemonEntity guardian = (PokemonEntity) host.overworld().getAllEntities().stream().filter(PokemonEntity.class::isInstance).findFirst().orElseThrow();
        host.tick(20);
        // After 20 ticks the sleeping guardian sits centred over HOME, one block up at y -59.
        assertEquals(List.of(40.5, -59.0), List.of(guardian.getX(), guardian.getY()));
        assertTrue(guardian.isNoAi() && guardian.getTarget() == null && guardian.getPoseType() == PoseType.SLEEP);

        // The player moves to four blocks west of the guardian; the hit wakes it, turns its AI
        // back on and moves the nest's state to AWAKE.
        player.setPos(36.5, -60.0, 0.5);
        assertSame(guardian, host.attack(player, 5.0F));
        assertTrue(flags(guardian).cobblemonNestsDens$isDenGuardianAwake() && !guardian.isNoAi() && guardian.getPoseType() == PoseType.STAND);
        // The 5-point hit leaves the guardian with 7 health.
        assertEquals(7.0F, guardian.getHealth());
        assertEquals(DenGuardianState.AWAKE.ordinal(), nest.getGuardianStateOrdinal());

        // It halts 1.5 blocks away, inside its 1.8-block reach, and hits the player who stands still.
        int ticks = 0;
        // Ticks until the player first loses health, capped at 40 ticks so that a guardian which
        // never hits fails the assertions below instead of looping forever.
        while (player.getHealth() == 20.0F && ticks++ < 40) {
            host.tick();
        }
        assertSame(player, guardian.getTarget());
        assertTrue(guardian.distanceToSqr(player) <= 1.8 * 1.8);
        // A single hit took 4 of the player's 20 health.
        assertEquals(16.0F, player.getHealth());
        // The player stands west of the guardian, so knockback pushes them toward negative x.
        assertTrue(player.getDeltaMovement().x < 0.0);
    }

    @Test
    void targetsTheNearestLivingNonSpectatorPlayerWithin16Blocks() {
        // At 16.2 blocks this player is just outside the 16-block range, so the first tick finds
        // no target.
        ServerPlayer far = playerAt("Far", 40.5 - 16.2);
        PokemonEntity guardian = awakeGuardian("bidoof");
        host.tick();
        assertNull(guardian.getTarget());
        // Near stands at 15.0 blocks and far is moved to 15.5, so both are in range and the nearer
        // is chosen; once near is a spectator it is skipped and far is chosen.
        ServerPlayer near = playerAt("Near", 40.5 - 15.0);
        far.setPos(40.5 - 15.5, -60.0, 0.5);
        host.tick();
        assertSame(near, guardian.getTarget());
        near.setGameMode(GameType.SPECTATOR);
        host.tick();
        assertSame(far, guardian.getTarget());
    }

    @Test
    void sparesAPlayerWithAHealthyPartyUnlessAMenuIsOpen() {
        ServerPlayer player = playerAt("Trainer", 39.5);
        // A party Pokémon makes this player count as having a healthy party, so 30 ticks pass one
        // block from the guardian without damage.
        Cobblemon.INSTANCE.getStorage().getParty(player).add(PokemonProperties.Companion.parse("pikachu").create());
        awakeGuardian("bidoof");
        host.tick(30);
        assertEquals(20.0F, player.getHealth());
        // Using a second nest beside the player opens its menu; with that menu open, the same
        // player loses 4 health on the next tick.
        BlockPos nest = new BlockPos(39, -61, 1);
        DenNestBlock.placeFootprint(host.overworld(), nest, NestVariant.FOREST, DenSize.MEDIUM);
        host.use(player, nest, Direction.UP);
        host.tick();
        assertEquals(16.0F, player.getHealth());
    }

    @Test
    void hitsForTwelvePercentOfItsHealthOnceEvery12Ticks() {
        ServerPlayer player = playerAt("Target", 39.5);
        PokemonEntity guardian = awakeGuardian("bidoof level=20");
        // Three hits 12 ticks apart fit into 25 ticks only if the first lands on the opening tick
        // (ticks 0, 12 and 24); 3 × 6 = 18 damage leaves 2 of 20 health.
        for (int tick = 0; tick < 25; tick++) {
            standBeside(player, guardian);
            host.tick();
        }
        // Three hits of 12 % of 50 maximum health.
        assertEquals(2.0F, player.getHealth(), 0.001F);
    }

    @Test
    void returnsHomeWithoutATarget() {
        PokemonEntity guardian = awakeGuardian("bidoof");
        // Moves the guardian 10 blocks east and 8 south of HOME with no player present; within 60
        // ticks it must be back within 2 blocks of home (distSqr 4).
        guardian.setPos(50.5, -60.0, 8.5);
        host.tick(60);
        assertTrue(guardian.blockPosition().distSqr(HOME) <= 4.0);
    }

    @Test
    void aBattlePausesIt() {
        ServerPlayer player = playerAt("Challenger", 39.5);
        PokemonEntity guardian = awakeGuardian("bidoof");
        // While battling, the guardian picks no target and deals no damage for 20 ticks; one tick
        // after the battle ends it targets the player one block away.
        guardian.setBattling(true);
        host.tick(20);
        assertNull(guardian.getTarget());
        assertEquals(20.0F, player.getHealth());
        guardian.setBattling(false);
        host.tick();
        assertSame(player, guardian.getTarget());
    }

    @Test
    void flagsAndHomeSurviveSaveAndLoad() {
        // Saves an awake guardian without its id, then loads that tag into a plain bidoof to check
        // that both flags and the home position come back.
        CompoundTag saved = awakeGuardian("bidoof").saveWithoutId(new CompoundTag());
        PokemonEntity loaded = PokemonProperties.Companion.parse("bidoof").createEntity(host.overworld());
        loaded.load(saved);
        assertTrue(flags(loaded).cobblemonNestsDens$isDenGuardian() && flags(loaded).cobblemonNestsDens$isDenGuardianAwake());
        assertEquals(HOME, flags(loaded).cobblemonNestsDens$getGuardianHome());
        // Loading a plain bidoof's tag clears the guardian flag, so load overwrites the flag
        // instead of keeping the earlier value.
        loaded.load(PokemonProperties.Companion.parse("bidoof").createEntity(host.overworld()).saveWithoutId(new CompoundTag()));
        assertFalse(flags(loaded).cobblemonNestsDens$isDenGuardian());
    }

    /**
     * Writes the bonus onto a cover fossil stack and uses that stack on the analyzer; "block used"
     * shows the machine accepted it.
     */
    private void putFossilIn(ServerPlayer player, DenRewardBonus bonus) {
        ItemStack fossil = new ItemStack(CobblemonItems.FOSSILS.get("cover_fossil"));
        bonus.saveToStack(fossil);
        player.getInventory().add(fossil);
        host.hold(player, "cobblemon:cover_fossil");
        assertEquals("block used", host.use(player, MACHINE, Direction.UP));
    }

    /**
     * Returns Host's description of the use, which the tests compare with "block used" or "nothing
     * happened".
     */
    private String usePokeBall(ServerPlayer player) {
        host.give(player, "cobblemon:poke_ball", 1);
        host.hold(player, "cobblemon:poke_ball");
        return host.use(player, MACHINE, Direction.UP);
    }

    @Test
    void aDenFossilsBonusGoesThroughTheFossilMachineAndARestartToTheRevivedPokemon() {
        host.overworld().setBlock(MACHINE, CobblemonItems.FOSSIL_ANALYZER.defaultBlockState(), Block.UPDATE_ALL);
        // HP and Speed are in the first list, Attack is in the second, and shiny is on; the
        // revived Pokémon shows that the first list becomes 31 IVs and the second becomes 252 EVs.
        putFossilIn(host.player(), new DenRewardBonus(List.of(Stats.HP, Stats.SPEED), List.of(Stats.ATTACK), true, DenForm.EPIC));
        host.tick(100);
        // The restart comes 100 ticks after the fossil goes in, yet the ball does nothing until
        // TIME_TO_TAKE more ticks pass, so the revival and its bonus outlast the restart.
        host.restart();
        assertEquals("nothing happened", usePokeBall(host.player()));
        host.tick(FossilMultiblockStructure.TIME_TO_TAKE);
        assertEquals("block used", usePokeBall(host.player()));
        Pokemon revived = Cobblemon.INSTANCE.getStorage().getParty(host.player()).get(0);
        assertEquals("tirtouga", revived.getSpecies().getName());
        assertEquals(List.of(31, 31, 252, true), List.of(revived.getIvs().get(Stats.HP), revived.getIvs().get(Stats.SPEED), revived.getEvs().get(Stats.ATTACK), revived.getShiny()));
    }

    @Test
    void ofTwoDenFossilsInTheMachineTheStrongerBonusIsApplied() {
        ServerPlayer player = host.join("Palaeontologist");
        host.overworld().setBlock(MACHINE, CobblemonItems.FOSSIL_ANALYZER.defaultBlockState(), Block.UPDATE_ALL);
        // An EPIC bonus with only an Attack EV is set against a RARE bonus with an HP IV, a Speed
        // EV and shiny; only the EPIC bonus shows on the revived Pokémon, so the choice follows
        // the form and not how many fields are set.
        putFossilIn(player, new DenRewardBonus(List.of(), List.of(Stats.ATTACK), false, DenForm.EPIC));
        putFossilIn(player, new DenRewardBonus(List.of(Stats.HP), List.of(Stats.SPEED), true, DenForm.RARE));
        host.tick(FossilMultiblockStructure.TIME_TO_TAKE + 1);
        assertEquals("block used", usePokeBall(player));
        Pokemon revived = Cobblemon.INSTANCE.getStorage().getParty(player).get(0);
        assertEquals(List.of(252, 0, false), List.of(revived.getEvs().get(Stats.ATTACK), revived.getEvs().get(Stats.SPEED), revived.getShiny()));
    }
}
