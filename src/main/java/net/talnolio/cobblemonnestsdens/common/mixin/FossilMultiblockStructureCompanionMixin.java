/*
 * Extends Cobblemon's fossil structure loading. After fromNbt builds a structure, it reads back a
 * den reward bonus stored under its own key in the same tag and attaches that bonus to the
 * structure.
 */
package net.talnolio.cobblemonnestsdens.common.mixin;

import com.cobblemon.mod.common.block.multiblock.FossilMultiblockStructure;

import net.talnolio.cobblemonnestsdens.common.den.DenRewardBonus;
import net.talnolio.cobblemonnestsdens.common.den.FossilDenBonusHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FossilMultiblockStructure.Companion.class)
public abstract class FossilMultiblockStructureCompanionMixin {

	@Unique
	private static final String CND_FOSSIL_BONUS_TAG = "CobblemonNestsDensFossilBonus";

	@Inject(
		method = "fromNbt(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;IF)Lcom/cobblemon/mod/common/block/multiblock/FossilMultiblockStructure;",
		at = @At("RETURN"),
		remap = false
	)
	private void cobblemonNestsDens$readFossilBonus(
		CompoundTag nbt,
		HolderLookup.Provider registries,
		int animAge,
		float animPartialTicks,
		CallbackInfoReturnable<FossilMultiblockStructure> cir
	) {
		FossilMultiblockStructure structure = cir.getReturnValue();
		// Skips when no structure was built or the tag lacks a compound under the bonus key.
		if (structure == null || !nbt.contains(CND_FOSSIL_BONUS_TAG, Tag.TAG_COMPOUND)) {
			return;
		}

		// Attaches only if DenRewardBonus.read yields a value; casting through Object lets the
		// structure be treated as a FossilDenBonusHolder.
		DenRewardBonus.read(nbt.getCompound(CND_FOSSIL_BONUS_TAG))
			.ifPresent(bonus -> ((FossilDenBonusHolder) (Object) structure).cobblemonNestsDens$setFossilBonus(bonus));
	}
}
