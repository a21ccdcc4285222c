/*
 * Turns a Pokémon entity into a den guardian through three synced values: a guardian flag, an
 * awake flag and a home position, all kept in the entity's NBT. A sleeping guardian is held in a
 * sleep pose, with AI off once it is on the ground. A player's hit wakes it, through its home den
 * when one is found. On each server tick outside battle, an awake guardian chases the nearest
 * player within 16 blocks and strikes on a cooldown when close. With nobody near, it walks home.
 */
package net.talnolio.cobblemonnestsdens.common.mixin;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.talnolio.cobblemonnestsdens.common.block.entity.DenNestBlockEntity;
import net.talnolio.cobblemonnestsdens.common.entity.DenGuardianPokemon;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PokemonEntity.class)
public abstract class PokemonEntityGuardianMixin extends Mob implements DenGuardianPokemon {

	@Unique
	private static final String DEN_GUARDIAN_TAG = "CndDenGuardian";
	@Unique
	private static final String DEN_GUARDIAN_AWAKE_TAG = "CndDenGuardianAwake";
	@Unique
	private static final String DEN_GUARDIAN_HOME_TAG = "CndDenGuardianHome";
	@Unique
	private static final double DEN_GUARDIAN_AGGRO_RANGE_SQR = 16.0D * 16.0D;
	@Unique
	private static final double DEN_GUARDIAN_STOP_RANGE_SQR = 1.5D * 1.5D;
	/**
	 * 3.24 is 1.8 squared, so melee reaches about 1.8 blocks. That is beyond the 1.5-block stop
	 * distance, so the guardian halts within striking range.
	 */
	@Unique
	private static final double DEN_GUARDIAN_ATTACK_RANGE_SQR = 3.24D;
	@Unique
	private static final double DEN_GUARDIAN_CHASE_SPEED = 1.25D;
	/**
	 * Ticks between strikes: a strike sets 12, the counter reaches 0 on the 12th following tick,
	 * and the next strike can land then.
	 */
	@Unique
	private static final int DEN_GUARDIAN_ATTACK_COOLDOWN = 12;

	/**
	 * Synced entity data, so the client also sees the guardian state; for the home, BlockPos.ZERO
	 * means none.
	 */
	@Unique
	private static final EntityDataAccessor<Boolean> DEN_GUARDIAN =
		SynchedEntityData.defineId(PokemonEntityGuardianMixin.class, EntityDataSerializers.BOOLEAN);
	@Unique
	private static final EntityDataAccessor<Boolean> DEN_GUARDIAN_AWAKE =
		SynchedEntityData.defineId(PokemonEntityGuardianMixin.class, EntityDataSerializers.BOOLEAN);
	@Unique
	private static final EntityDataAccessor<BlockPos> DEN_GUARDIAN_HOME =
		SynchedEntityData.defineId(PokemonEntityGuardianMixin.class, EntityDataSerializers.BLOCK_POS);

	/**
	 * Not saved, so it restarts at 0 after loading.
	 */
	@Unique
	private int cobblemonNestsDens$guardianAttackCooldown;

	protected PokemonEntityGuardianMixin(EntityType<? extends Mob> entityType, Level level) {
		super(entityType, level);
	}

	@Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("HEAD"))
	private void cobblemonNestsDens$wakeGuardianOnAttack(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
		// Injected at HEAD without cancelling, so the damage still goes through the original
		// method; only server-side hits by a player on a sleeping guardian are handled.
		if (level().isClientSide() || !cobblemonNestsDens$isDenGuardian() || cobblemonNestsDens$isDenGuardianAwake()) {
			return;
		}
		if (!(source.getEntity() instanceof Player)) {
			return;
		}

		BlockPos home = cobblemonNestsDens$getGuardianHome();
		// A real home den wakes the guardian through its own logic; ZERO means no home is set.
		if (home != null && !home.equals(BlockPos.ZERO)
			&& level().getBlockEntity(home) instanceof DenNestBlockEntity denNest) {
			denNest.wakeGuardianFromExternal();
			return;
		}

		// Fallback without a den: wakes the guardian directly and clears its no-AI and
		// invulnerable flags before the original hurt body runs.
		cobblemonNestsDens$setDenGuardianAwake(true);
		setNoAi(false);
		setInvulnerable(false);
	}

	@Inject(method = "defineSynchedData(Lnet/minecraft/network/syncher/SynchedEntityData$Builder;)V", at = @At("TAIL"))
	private void cobblemonNestsDens$defineGuardianData(SynchedEntityData.Builder builder, CallbackInfo ci) {
		builder.define(DEN_GUARDIAN, false);
		builder.define(DEN_GUARDIAN_AWAKE, false);
		builder.define(DEN_GUARDIAN_HOME, BlockPos.ZERO);
	}

	@SuppressWarnings("UnparsedCustomBinding")
	@Inject(method = "saveWithoutId(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", at = @At("HEAD"))
	private void cobblemonNestsDens$saveGuardianData(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
		// Only guardians write the extra keys, so other Pokémon save unchanged.
		if (!cobblemonNestsDens$isDenGuardian()) {
			return;
		}
		tag.putBoolean(DEN_GUARDIAN_TAG, true);
		tag.putBoolean(DEN_GUARDIAN_AWAKE_TAG, cobblemonNestsDens$isDenGuardianAwake());
		tag.putLong(DEN_GUARDIAN_HOME_TAG, cobblemonNestsDens$getGuardianHome().asLong());
	}

	@SuppressWarnings("UnparsedCustomBinding")
	@Inject(method = "load(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
	private void cobblemonNestsDens$loadGuardianData(CompoundTag tag, CallbackInfo ci) {
		// Missing keys read as false, so non-guardians load as ordinary; the home keeps its
		// default unless the key is present.
		cobblemonNestsDens$setDenGuardian(tag.getBoolean(DEN_GUARDIAN_TAG));
		cobblemonNestsDens$setDenGuardianAwake(tag.getBoolean(DEN_GUARDIAN_AWAKE_TAG));
		if (tag.contains(DEN_GUARDIAN_HOME_TAG)) {
			cobblemonNestsDens$setGuardianHome(BlockPos.of(tag.getLong(DEN_GUARDIAN_HOME_TAG)));
		}
	}

	@Inject(method = "tick()V", at = @At("TAIL"))
	private void cobblemonNestsDens$tickGuardianAggro(CallbackInfo ci) {
		// Runs after the entity's own tick, on the server only, and leaves guardians alone while
		// they are battling.
		if (level().isClientSide() || !cobblemonNestsDens$isDenGuardian() || isBattling()) {
			return;
		}

		boolean awake = cobblemonNestsDens$isDenGuardianAwake();

		// AI is switched back on when the guardian is awake or airborne, and below it is switched
		// off again only once a sleeping guardian is on the ground.
		if (isNoAi() && (awake || !onGround())) {
			setNoAi(false);
		}

		if (!awake) {
			setTarget(null);
			getNavigation().stop();
			setAggressive(false);
			// Horizontal motion is zeroed while vertical speed is kept.
			setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
			if (onGround() && !isNoAi()) {
				setNoAi(true);
			}
			return;
		}

		ServerPlayer target = null;
		// Starts at the 16-block limit; e.g. players 10 and 5 blocks away give 100 then 25, so the
		// second is picked, while one at 20 blocks (400) never qualifies. On equal distance the
		// later player wins because of <=.
		double nearestSqr = DEN_GUARDIAN_AGGRO_RANGE_SQR;
		for (Player player : level().players()) {
			if (!(player instanceof ServerPlayer serverPlayer)) {
				continue;
			}
			if (player.isSpectator() || !player.isAlive()) {
				continue;
			}
			double distSqr = player.distanceToSqr(this);
			if (distSqr <= nearestSqr) {
				nearestSqr = distSqr;
				target = serverPlayer;
			}
		}

		if (target == null) {
			setTarget(null);
			getNavigation().stop();
			BlockPos home = cobblemonNestsDens$getGuardianHome();
			// Walks back only when more than 2 blocks from home (squared distance over 4), aiming
			// at the top centre of the home block.
			if (home != null && !home.equals(BlockPos.ZERO) && blockPosition().distSqr(home) > 4.0D) {
				getNavigation().moveTo(home.getX() + 0.5D, home.getY() + 1.0D, home.getZ() + 0.5D, 1.0D);
			}
			return;
		}

		setTarget(target);
		getLookControl().setLookAt(target, 30.0F, 30.0F);
		// Beyond 1.5 blocks it chases at 1.25 speed; closer than that, navigation stops.
		if (nearestSqr > DEN_GUARDIAN_STOP_RANGE_SQR) {
			getNavigation().moveTo(target, DEN_GUARDIAN_CHASE_SPEED);
		} else {
			getNavigation().stop();
		}

		// The cooldown counts down only on ticks when an awake guardian has a target.
		if (this.cobblemonNestsDens$guardianAttackCooldown > 0) {
			this.cobblemonNestsDens$guardianAttackCooldown--;
		}

		if (nearestSqr <= DEN_GUARDIAN_ATTACK_RANGE_SQR && cobblemonNestsDens$shouldUsePhysicalAttack(target)) {
			cobblemonNestsDens$attackPlayer(target);
		}
	}

	@Unique
	private boolean cobblemonNestsDens$shouldUsePhysicalAttack(ServerPlayer player) {
		if (player.isCreative() || player.isSpectator()) {
			return false;
		}
		if (this.cobblemonNestsDens$guardianAttackCooldown > 0) {
			return false;
		}
		// A player with any menu open other than their own inventory is struck whatever their
		// party holds.
		if (player.containerMenu != player.inventoryMenu) {
			return true;
		}
		// Otherwise a strike lands only when no party member has health above 0; one healthy
		// member prevents it.
		for (int i = 0; i < Cobblemon.INSTANCE.getStorage().getParty(player).size(); i++) {
			Pokemon partyPokemon = Cobblemon.INSTANCE.getStorage().getParty(player).get(i);
			if (partyPokemon != null && partyPokemon.getCurrentHealth() > 0) {
				return false;
			}
		}
		return true;
	}

	@Unique
	private void cobblemonNestsDens$attackPlayer(ServerPlayer player) {
		// 12% of max health with a floor of 4; e.g. max health 50 gives 6.0, while 20 gives 2.4,
		// which is raised to 4.
		float damage = Math.max(4.0F, this.getMaxHealth() * 0.12F);
		// Knockback, pushing the player away from the guardian, happens only when the hit actually
		// dealt damage.
		if (player.hurt(this.damageSources().mobAttack(this), damage)) {
			player.knockback(0.5D, this.getX() - player.getX(), this.getZ() - player.getZ());
		}
		this.swing(this.getUsedItemHand());
		this.cobblemonNestsDens$guardianAttackCooldown = DEN_GUARDIAN_ATTACK_COOLDOWN;
	}

	@Override
	public boolean cobblemonNestsDens$isDenGuardian() {
		return entityData.get(DEN_GUARDIAN);
	}

	@Override
	public void cobblemonNestsDens$setDenGuardian(boolean denGuardian) {
		entityData.set(DEN_GUARDIAN, denGuardian);
		cobblemonNestsDens$syncGuardianSleepPose();
	}

	@Override
	public boolean cobblemonNestsDens$isDenGuardianAwake() {
		return entityData.get(DEN_GUARDIAN_AWAKE);
	}

	@Override
	public void cobblemonNestsDens$setDenGuardianAwake(boolean awake) {
		entityData.set(DEN_GUARDIAN_AWAKE, awake);
		cobblemonNestsDens$syncGuardianSleepPose();
	}

	@Override
	public BlockPos cobblemonNestsDens$getGuardianHome() {
		return entityData.get(DEN_GUARDIAN_HOME);
	}

	@Override
	public void cobblemonNestsDens$setGuardianHome(BlockPos home) {
		// Null is stored as BlockPos.ZERO, the no-home value checked elsewhere.
		entityData.set(DEN_GUARDIAN_HOME, home == null ? BlockPos.ZERO : home);
	}

	@Unique
	private void cobblemonNestsDens$syncGuardianSleepPose() {
		if (level().isClientSide()) {
			return;
		}
		PokemonEntity self = (PokemonEntity) (Object) this;
		if (!cobblemonNestsDens$isDenGuardian()) {
			self.setEnablePoseTypeRecalculation(true);
			return;
		}
		boolean awake = cobblemonNestsDens$isDenGuardianAwake();
		// A guardian's pose is forced: while asleep, recalculation is off and SLEEP is set; while
		// awake, STAND is set and recalculation is on.
		self.setEnablePoseTypeRecalculation(awake);
		entityData.set(PokemonEntity.getPOSE_TYPE(), awake ? PoseType.STAND : PoseType.SLEEP);
	}

	/**
	 * Cobblemon's battle check, used to pause guardian behaviour during a battle.
	 */
	@Shadow(remap = false)
	public abstract boolean isBattling();
}
