/*
 * Checks placed nests: a nest placed in a forest lays an egg when game time reaches its next egg
 * time and a player is within 64 blocks, and the player collects it with an empty hand. Treats of
 * one type shorten the interval and bias the egg's type, an uncollected egg hatches after twenty
 * minutes, the client sees nest state through update tags, and a generated placeholder turns into
 * a nest. Each test gets its own Host from the field, and helpers place the nest, use a held item
 * on it and jump game time to the egg time.
 */
package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import host.Host;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.talnolio.cobblemonnestsdens.common.block.*;
import net.talnolio.cobblemonnestsdens.common.block.entity.NestBlockEntity;
import org.junit.jupiter.api.Test;

class NestTest {
    /**
     * Flat ground is at y -61, so the nest sits one block above.
     */
    static final BlockPos GROUND = new BlockPos(2, -61, 2), NEST = GROUND.above();
    /**
     * 180 minutes of 1200 ticks each: 216000 ticks between eggs.
     */
    static final int INTERVAL = 180 * 1200;
    static final String FIRE = "cobblemonnestsdens:fire_treat";
    Host host = Host.start();

    NestBlockEntity placeNest() {
        // The biome is set before placing, so the nest is placed in forest.
        host.setBiome(host.overworld(), 0, 0, ResourceLocation.withDefaultNamespace("forest"));
        host.give(host.player(), "cobblemonnestsdens:nest", 1);
        host.hold(host.player(), "cobblemonnestsdens:nest");
        assertEquals("item used", host.use(host.player(), GROUND, Direction.UP));
        return (NestBlockEntity) host.overworld().getBlockEntity(NEST);
    }

    String use(String held) {
        host.hold(host.player(), held);
        return host.use(host.player(), NEST, Direction.UP);
    }

    /** Jumps to the egg time, then ticks on (the nest works once a second). */
    void reachEggTime(NestBlockEntity nest, int ticks) {
        // Setting time one tick early means the following ticks reach the egg time and the nest's
        // once-a-second check.
        host.server().setGameTime(nest.getNextEggTime() - 1);
        host.tick(ticks);
    }

    boolean hasEgg() {
        return host.overworld().getBlockState(NEST).getValue(NestBlock.HAS_EGG);
    }

    List<Integer> stacks(String id) {
        return host.player().getInventory().items.stream().filter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(id))
                .map(ItemStack::getCount).toList();
    }

    @Test
    void placedNestLaysAnEggThatThePlayerCollects() {
        NestBlockEntity nest = placeNest();
        // Game time starts at zero here, so the first egg is due exactly one interval after
        // placement.
        assertEquals(INTERVAL, nest.getNextEggTime());
        reachEggTime(nest, 1);
        assertTrue(hasEgg());
        String type = nest.getStoredSpecies().getPrimaryType().getName();

        assertEquals("block used", use("empty"));
        // The name capitalises the species' primary type, so a "fire" type gives "Fire Nest Egg".
        assertEquals(type.substring(0, 1).toUpperCase() + type.substring(1) + " Nest Egg", host.player().getMainHandItem().getHoverName().getString());
        assertFalse(hasEgg());
        // Collecting restarts the full interval from the current time.
        assertEquals(host.server().getGameTime() + INTERVAL, nest.getNextEggTime());
    }

    @Test
    void noEggWithoutAPlayerWithin64Blocks() {
        NestBlockEntity nest = placeNest();
        // At x 70.5 the player is 68 blocks from the nest, outside the 64-block range; 41 ticks
        // span at least two checks.
        host.player().setPos(70.5D, -60.0D, 2.5D);
        reachEggTime(nest, 41);
        assertFalse(nest.hasStoredEgg());
        // At x 60.5 the distance drops to 58 blocks, so the next check lays the egg.
        host.player().setPos(60.5D, -60.0D, 2.5D);
        host.tick(20);
        assertTrue(nest.hasStoredEgg());
    }

    @Test
    void treatsStackOneTypeCutTheIntervalBiasTheTypeAndComeBackInStacks() {
        NestBlockEntity nest = placeNest();
        host.give(host.player(), FIRE, 70);
        host.give(host.player(), "cobblemonnestsdens:water_treat", 1);
        assertEquals("block used the item", use(FIRE));
        // The first treat cuts a fifth: 216000 - 43200 leaves 172800 ticks.
        assertEquals(INTERVAL - INTERVAL / 5, nest.getNextEggTime());
        for (int treats = 1; treats < 70; treats++) {
            // Each treat adds 0.05 affinity, capped at 0.70 from the fourteenth treat on.
            assertEquals(Math.min(0.70F, treats * 0.05F), nest.getTreatAffinityChance(), 1.0E-6F);
            use(FIRE);
        }
        // Treats keep being accepted after the cap; all 70 are counted.
        assertEquals(List.of(70, 0.70F), List.of(nest.getTreatCount(), nest.getTreatAffinityChance()));

        // A treat of another type is refused while fire treats are stored.
        assertEquals("nothing happened", use("cobblemonnestsdens:water_treat"));
        assertEquals(70, nest.getTreatCount());
        assertEquals("block used", use("empty"));
        // Collecting returns the 70 treats as a full stack of 64 and one of 6.
        assertEquals(List.of(64, 6), stacks(FIRE));
        assertNull(nest.getTreatItem());

        host.player().setGameMode(GameType.CREATIVE);
        use(FIRE);
        // In creative the treat is counted without taking from the inventory, and collecting it
        // gives nothing back, so the stacks stay 64 and 6.
        assertEquals(1, nest.getTreatCount());
        use("empty");
        assertEquals(0, nest.getTreatCount());
        assertEquals(List.of(64, 6), stacks(FIRE));
    }

    @Test
    void anUntouchedEggHatchesAboveTheNestAfter20Minutes() {
        NestBlockEntity nest = placeNest();
        reachEggTime(nest, 1);
        String species = nest.getStoredSpecies().getName();
        // The clock is set 21 ticks short of twenty minutes (24000 ticks) past the egg, so 20
        // ticks leave it one short and the next tick hatches.
        host.server().setGameTime(host.server().getGameTime() + 20 * 1200 - 21);
        host.tick(20);
        assertTrue(nest.hasStoredEgg());
        host.tick();
        assertFalse(hasEgg());
        PokemonEntity hatched = (PokemonEntity) host.overworld().getAllEntities().stream().filter(PokemonEntity.class::isInstance).findFirst().orElseThrow();
        assertEquals(species, hatched.getPokemon().getSpecies().getName());
        // The hatched creature appears one block above the nest.
        assertEquals(NEST.above(), hatched.blockPosition());
    }

    @Test
    void theClientSeesTheNestStateThroughItsUpdateTags() {
        NestBlockEntity nest = placeNest();
        host.tick();
        // The client level's own block entity is read, which only the server's update tags can
        // fill.
        NestBlockEntity seen = (NestBlockEntity) host.client().minecraft().level.getBlockEntity(NEST);
        assertEquals(nest.getNextEggTime(), seen.getNextEggTime());
        host.give(host.player(), FIRE, 2);
        use(FIRE);
        use(FIRE);
        // A client tick applies the updates sent after the two treats.
        host.client().tick();
        assertEquals(List.of(nest.getNextEggTime(), 2, nest.getTreatItem()), List.of(seen.getNextEggTime(), seen.getTreatCount(), seen.getTreatItem()));
        reachEggTime(nest, 20);
        assertEquals(nest.getStoredSpecies(), seen.getStoredSpecies());
        // Once the egg is laid the client sees the species and no treat stored.
        assertNull(seen.getTreatItem());
    }

    @Test
    void aGeneratedPlaceholderBecomesANestWithTheShortDelay() {
        // A placeholder with desert variant and waterlogging is set directly; one tick replaces it
        // with a real nest.
        host.overworld().setBlockAndUpdate(NEST, Host.parseState("cobblemonnestsdens:nest_structure[variant=desert,waterlogged=true]"));
        host.tick();
        BlockState state = host.overworld().getBlockState(NEST);
        assertEquals(List.of(NestVariant.DESERT, true, false), List.of(state.getValue(NestBlock.VARIANT), state.getValue(NestBlock.WATERLOGGED), state.getValue(NestBlock.HAS_EGG)));
        long delay = ((NestBlockEntity) host.overworld().getBlockEntity(NEST)).getNextEggTime() - host.server().getGameTime();
        // The first egg is due three to five minutes away, 3600 to 6000 ticks, rather than the
        // full interval.
        assertTrue(delay >= 3 * 1200 && delay <= 5 * 1200, "delay " + delay);
    }
}
