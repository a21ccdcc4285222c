// Stand-in for the creature mod's fossil resurrection machine state: the inserted fossil, the species it yields, the time left, saved to and read from NBT.
package com.cobblemon.mod.common.block.multiblock;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class FossilMultiblockStructure {
    public static final Companion Companion = new Companion();

    private static final String FOSSIL_ITEM_TAG = "FossilItem";
    private static final String RESULT_SPECIES_TAG = "ResultSpecies";
    private static final String TIME_REMAINING_TAG = "TimeRemaining";

    private ResourceLocation fossilItem;
    private ResourceLocation resultSpecies;
    /**
     * Ticks until the result is ready; -1 while the machine is idle.
     */
    private int timeRemaining = -1;
    private int animAge;
    private float animPartialTicks;

    public ResourceLocation getFossilItem() {
        return fossilItem;
    }

    public void setFossilItem(ResourceLocation fossilItem) {
        this.fossilItem = fossilItem;
    }

    public ResourceLocation getResultSpecies() {
        return resultSpecies;
    }

    public void setResultSpecies(ResourceLocation resultSpecies) {
        this.resultSpecies = resultSpecies;
    }

    public int getTimeRemaining() {
        return timeRemaining;
    }

    public void setTimeRemaining(int timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    public int getAnimAge() {
        return animAge;
    }

    public float getAnimPartialTicks() {
        return animPartialTicks;
    }

    /**
     * Writes this machine's state into the given tag and returns that tag.
     */
    public CompoundTag toNbt(CompoundTag nbt) {
        if (fossilItem != null) {
            nbt.putString(FOSSIL_ITEM_TAG, fossilItem.toString());
        }
        if (resultSpecies != null) {
            nbt.putString(RESULT_SPECIES_TAG, resultSpecies.toString());
        }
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
            if (nbt.contains(FOSSIL_ITEM_TAG)) {
                structure.fossilItem = ResourceLocation.tryParse(nbt.getString(FOSSIL_ITEM_TAG));
            }
            if (nbt.contains(RESULT_SPECIES_TAG)) {
                structure.resultSpecies = ResourceLocation.tryParse(nbt.getString(RESULT_SPECIES_TAG));
            }
            if (nbt.contains(TIME_REMAINING_TAG)) {
                structure.timeRemaining = nbt.getInt(TIME_REMAINING_TAG);
            }
            structure.animAge = animAge;
            structure.animPartialTicks = animPartialTicks;
            return structure;
        }
    }
}
