// Stand-in for the game's living entity: health, hands, knock-back and dying.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float maxHealth = 20.0F;
    private float health = 20.0F;
    private InteractionHand swingingArm;
    private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        this.health = Math.min(health, maxHealth);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!super.hurt(source, amount) || isDeadOrDying()) {
            return false;
        }
        lastDamageSource = source;
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void die(DamageSource source) {
        // Removes the entity at once, with no loot or death animation as in the game.
        discard();
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    public void knockback(double strength, double ratioX, double ratioZ) {
        double length = Math.sqrt(ratioX * ratioX + ratioZ * ratioZ);
        if (length > 1.0E-5D) {
            // Ignores knock-back resistance and keeps the old motion whole with no upward push,
            // unlike the game, which halves it first.
            setDeltaMovement(getDeltaMovement().x - ratioX / length * strength, getDeltaMovement().y, getDeltaMovement().z - ratioZ / length * strength);
        }
    }

    public void swing(InteractionHand hand) {
        this.swingingArm = hand;
    }

    public InteractionHand getSwingingArm() {
        return swingingArm;
    }

    public InteractionHand getUsedItemHand() {
        return InteractionHand.MAIN_HAND;
    }

    public ItemStack getMainHandItem() {
        return ItemStack.EMPTY;
    }

    public ItemStack getOffhandItem() {
        return ItemStack.EMPTY;
    }
}
