// Stand-in for the game's entity: position, rotation, synced data, saving, damage, ticking with plain gravity and the void check.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean invulnerable;
    private boolean removed;
    public float fallDistance;
    public int tickCount;
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    /**
     * Invulnerable entities take only void damage.
     */
    public boolean hurt(DamageSource source, float amount) {
        // Returns true for any damage to a vulnerable entity, where the game's base Entity.hurt
        // returns false; and only the void key passes invulnerability, not the game's bypass tag.
        return !(invulnerable && !source.is(DamageTypes.FELL_OUT_OF_WORLD));
    }

    public void tick() {
        tickCount++;
        // Ground and falling are faked: a solid block just below the feet means grounded,
        // otherwise y drops to the next whole block, at most 0.5 per tick (64.3 falls to 64.0),
        // with no collision checks; horizontal motion moves freely and halves each tick.
        onGround = level.getBlockState(BlockPos.containing(x, y - 0.01D, z)).getBlock().properties().hasCollision();
        if (hasGravity() && !onGround) {
            double fall = Math.min(0.5D, y - Math.floor(y - 0.01D));
            y -= fall > 0 ? fall : 0.5D;
            fallDistance += (float) fall;
        } else if (onGround) {
            fallDistance = 0.0F;
        }
        double moveX = deltaMovement.x;
        double moveZ = deltaMovement.z;
        if (moveX != 0.0D || moveZ != 0.0D) {
            x += moveX;
            z += moveZ;
            deltaMovement = new Vec3(moveX * 0.5D, deltaMovement.y, moveZ * 0.5D);
        }
        if (y < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
    }

    protected boolean hasGravity() {
        return true;
    }

    protected void onBelowWorld() {
        discard();
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Saves X, Y, Z and a string UUID, unlike the game's Pos list and int-array UUID.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putString("UUID", uuid.toString());
        tag.putBoolean("Invulnerable", invulnerable);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        if (tag.contains("UUID")) {
            uuid = UUID.fromString(tag.getString("UUID"));
        }
        invulnerable = tag.getBoolean("Invulnerable");
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + String.format("%.1f, %.1f, %.1f", x, y, z) + "]";
    }
}
