/*
 * Rescues players from the void inside den dimensions. Void damage there first tries an emergency
 * exit, and if the exit succeeds, the hit is cancelled.
 */
package net.talnolio.cobblemonnestsdens.common.mixin;

import net.talnolio.cobblemonnestsdens.common.dimension.NestsDensDimensions;
import net.talnolio.cobblemonnestsdens.common.portal.DenInstanceManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerVoidFailsafeMixin {

	@Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("HEAD"), cancellable = true)
	private void cobblemonNestsDens$rescueFromDenVoid(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
		ServerPlayer player = (ServerPlayer) (Object) this;

		// Any other damage, and void damage outside den dimensions, goes through untouched.
		if (!source.is(DamageTypes.FELL_OUT_OF_WORLD)
			|| !NestsDensDimensions.isDenDimension(player.level())) {
			return;
		}

		if (DenInstanceManager.emergencyExit(player)) {
			// Clearing fall distance discards the fall built up in the void; returning false
			// reports the hit as not taken.
			player.resetFallDistance();
			cir.setReturnValue(false);
		}
	}
}
