package net.talnolio.cobblemonnestsdens.common.mixin;

import com.cobblemon.mod.common.block.multiblock.FossilMultiblockStructure;

import net.talnolio.cobblemonnestsdens.common.den.DenRewardBonus;
import net.talnolio.cobblemonnestsdens.common.den.FossilDenBonusHolder;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FossilMultiblockStructure.class)
public abstract class FossilMultiblockStructureMixin implements FossilDenBonusHolder {

	@Unique
	private static final String CND_FOSSIL_BONUS_TAG = "CobblemonNestsDensFossilBonus";

	@Unique
	@Nullable
	private DenRewardBonus cobblemonNestsDens$fossilBonus;

	/**
	 * Writes the bonus under the key that FossilMultiblockStructureCompanionMixin reads back.
	 */
	@Inject(method = "toNbt(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"), remap = false)
	private void cobblemonNestsDens$writeFossilBonus(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
		if (this.cobblemonNestsDens$fossilBonus != null) {
			cir.getReturnValue().put(CND_FOSSIL_BONUS_TAG, this.cobblemonNestsDens$fossilBonus.save());
		}
	}

	@Override
	@Nullable
	public DenRewardBonus cobblemonNestsDens$getFossilBonus() {
		return this.cobblemonNestsDens$fossilBonus;
	}

	@Override
	public void cobblemonNestsDens$setFossilBonus(@Nullable DenRewardBonus bonus) {
		this.cobblemonNestsDens$fossilBonus = bonus;
	}
}
