// Stand-in for the creature mod's fossil resurrection machine: fossils put in, a countdown once started, the revived Pokémon taken with a Poké Ball, saved to and read from NBT.
package com.cobblemon.mod.common.block.multiblock;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.fossil.Fossil;
import com.cobblemon.mod.common.item.PokeBallItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class FossilMultiblockStructure {
    public static final Companion Companion = new Companion();
    /**
     * Ticks from the start until the Pokémon is revived.
     */
    public static final int TIME_TO_TAKE = 200;

    private static final String FOSSIL_INVENTORY_TAG = "FossilInventory";
    private static final String RESULTING_FOSSIL_TAG = "ResultingFossil";
    private static final String HAS_CREATED_POKEMON_TAG = "HasCreatedPokemon";
    private static final String TIME_REMAINING_TAG = "TimeRemaining";

    private final List<ItemStack> fossilInventory = new ArrayList<>();
    private Fossil resultingFossil;
    private boolean hasCreatedPokemon;
    /**
     * Ticks until the Pokémon is revived; 0 while the machine has not started.
     */
    private int timeRemaining;

    /**
     * By the main-hand stack: a Poké Ball takes the revived Pokémon into the party, an empty hand takes the last fossil back
     * out and a fossil goes in, one of the stack; fossils go in and out only while the machine is idle.
     */
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        ItemStack stack = player.getMainHandItem();
        boolean idle = timeRemaining == 0 && !hasCreatedPokemon;
        if (stack.getItem() instanceof PokeBallItem ball) {
            if (!hasCreatedPokemon) {
                return InteractionResult.PASS;
            }
            Pokemon pokemon = resultingFossil.getResult().create();
            pokemon.setCaughtBall(ball.getPokeBall());
            // When the party is full this stub gives false and the Pokémon is lost, unlike
            // Cobblemon, whose party sends it to the player's PC.
            Cobblemon.INSTANCE.getStorage().getParty((ServerPlayer) player).add(pokemon);
            resultingFossil = null;
            hasCreatedPokemon = false;
            return InteractionResult.SUCCESS;
        }
        if (stack.isEmpty()) {
            if (!idle || fossilInventory.isEmpty()) {
                return InteractionResult.PASS;
            }
            player.getInventory().add(fossilInventory.removeLast());
            return InteractionResult.SUCCESS;
        }
        if (!idle || Fossil.getByItem(stack.getItem()) == null) {
            return InteractionResult.PASS;
        }
        ItemStack fossil = stack.copy();
        fossil.setCount(1);
        fossilInventory.add(fossil);
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /**
     * At the first tick with fossils inside it starts, reviving what the first fossil inside gives; once started it counts
     * down, and at 0 the fossils are used up and the Pokémon is ready.
     */
    public void tick(Level level) {
        // This stub starts as soon as a fossil is inside, unlike Cobblemon, whose machine first
        // needs its multiblock formed and its tank filled with organic material.
        if (timeRemaining == 0 && !hasCreatedPokemon && !fossilInventory.isEmpty()) {
            resultingFossil = Fossil.getByItem(fossilInventory.getFirst().getItem());
            timeRemaining = TIME_TO_TAKE;
        } else if (timeRemaining > 0 && --timeRemaining == 0) {
            fossilInventory.clear();
            hasCreatedPokemon = true;
        }
    }

    /**
     * Writes this machine's state into the given tag and returns that tag; of the fossils inside only their items.
     */
    public CompoundTag toNbt(CompoundTag nbt) {
        ListTag fossils = new ListTag();
        for (ItemStack fossil : fossilInventory) {
            fossils.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(fossil.getItem()).toString()));
        }
        nbt.put(FOSSIL_INVENTORY_TAG, fossils);
        if (resultingFossil != null) {
            nbt.putString(RESULTING_FOSSIL_TAG, resultingFossil.getName());
        }
        nbt.putBoolean(HAS_CREATED_POKEMON_TAG, hasCreatedPokemon);
        nbt.putInt(TIME_REMAINING_TAG, timeRemaining);
        return nbt;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A machine with the state that {@link FossilMultiblockStructure#toNbt} wrote; missing keys keep the defaults.
         */
        public FossilMultiblockStructure fromNbt(CompoundTag nbt, HolderLookup.Provider registries, int animAge, float animPartialTicks) {
            FossilMultiblockStructure structure = new FossilMultiblockStructure();
            ListTag fossils = nbt.getList(FOSSIL_INVENTORY_TAG, Tag.TAG_STRING);
            for (int index = 0; index < fossils.size(); index++) {
                structure.fossilInventory.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(fossils.getString(index)))));
            }
            structure.resultingFossil = Fossil.getByName(nbt.getString(RESULTING_FOSSIL_TAG));
            structure.hasCreatedPokemon = nbt.getBoolean(HAS_CREATED_POKEMON_TAG);
            structure.timeRemaining = nbt.getInt(TIME_REMAINING_TAG);
            return structure;
        }
    }
}
