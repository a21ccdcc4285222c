// Stand-in for the creature mod's fossil analyzer block entity: holds one fossil machine, saved with its toNbt and read with Companion.fromNbt.
package com.cobblemon.mod.common.block.entity;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.block.multiblock.FossilMultiblockStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FossilAnalyzerBlockEntity extends BlockEntity {
    private FossilMultiblockStructure multiblockStructure = new FossilMultiblockStructure();

    public FossilAnalyzerBlockEntity(BlockPos pos, BlockState state) {
        super(CobblemonItems.FOSSIL_ANALYZER_BLOCK_ENTITY, pos, state);
    }

    public FossilMultiblockStructure getMultiblockStructure() {
        return multiblockStructure;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        multiblockStructure.toNbt(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        multiblockStructure = FossilMultiblockStructure.Companion.fromNbt(tag, registries, 0, 0.0F);
    }
}
