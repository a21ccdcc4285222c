/*
 * Gives the fossil revival machine a den reward bonus. When a fossil item enters the machine's
 * inventory during use, its bonus replaces the held one only if it is stronger. When the revived
 * Pokémon is created, the held bonus is applied to the result's properties and then cleared. toNbt
 * persists the bonus while one is held, and the FossilDenBonusHolder accessors let other code read
 * or replace it. The machine holds one bonus at a time, however many fossils go in.
 */
package net.talnolio.cobblemonnestsdens.common.mixin;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.block.multiblock.FossilMultiblockStructure;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.talnolio.cobblemonnestsdens.common.den.DenRewardBonus;
import net.talnolio.cobblemonnestsdens.common.den.FossilDenBonusHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FossilMultiblockStructure.class)
public abstract class FossilMultiblockStructureMixin implements FossilDenBonusHolder {

	/**
	 * NBT key for the bonus inside the machine's saved compound.
	 */
	@Unique
	private static final String CND_FOSSIL_BONUS_TAG = "CobblemonNestsDensFossilBonus";

	/**
	 * Null means no bonus is held, both after a revival and before any bonus-carrying fossil is
	 * inserted.
	 */
	@Unique
	@Nullable
	private DenRewardBonus cobblemonNestsDens$fossilBonus;

	/**
	 * Writes the bonus under the key that FossilMultiblockStructureCompanionMixin reads back.
	 */
	@Inject(method = "toNbt(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"), remap = false)
	private void cobblemonNestsDens$writeFossilBonus(CompoundTag nbt, CallbackInfoReturnable<CompoundTag> cir) {
		// With no bonus held the key is not written at all, so a save without the key means "no
		// bonus".
		if (this.cobblemonNestsDens$fossilBonus != null) {
			cir.getReturnValue().put(CND_FOSSIL_BONUS_TAG, this.cobblemonNestsDens$fossilBonus.save());
		}
	}

	/**
	 * A fossil going into the machine passes on its den bonus when it is stronger than the one the machine holds.
	 */
	@Redirect(
		method = "useWithoutItem(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/InteractionResult;",
		at = @At(value = "INVOKE", target = "Ljava/util/List;add(Ljava/lang/Object;)Z"),
		remap = false
	)
	private boolean cobblemonNestsDens$keepStrongerFossilBonus(List<Object> fossilInventory, Object fossil) {
		// A stack without a bonus leaves the field untouched. The comparison is strict, so with a
		// held strength of 2 an incoming strength of 2 keeps the first bonus.
		DenRewardBonus.readFromStack((ItemStack) fossil)
			.filter(bonus -> this.cobblemonNestsDens$fossilBonus == null || bonus.strength() > this.cobblemonNestsDens$fossilBonus.strength())
			.ifPresent(bonus -> this.cobblemonNestsDens$fossilBonus = bonus);
		// The original add still runs, and its result is returned, so the inventory behaves as it
		// would without the redirect.
		return fossilInventory.add(fossil);
	}

	/**
	 * The revived Pokémon is created with the held bonus applied to the fossil's result; the bonus is then used up.
	 */
	@Redirect(
		method = "useWithoutItem(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/InteractionResult;",
		at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/api/pokemon/PokemonProperties;create()Lcom/cobblemon/mod/common/pokemon/Pokemon;"),
		remap = false
	)
	private Pokemon cobblemonNestsDens$createWithFossilBonus(PokemonProperties result) {
		// The bonus is taken and cleared before creating the Pokémon, so the next revival in this
		// machine starts without it.
		DenRewardBonus bonus = this.cobblemonNestsDens$fossilBonus;
		this.cobblemonNestsDens$fossilBonus = null;
		// With no bonus the untouched properties are used, giving the same Pokémon the original
		// call would.
		return (bonus == null ? result : bonus.applyToProperties(result)).create();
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
