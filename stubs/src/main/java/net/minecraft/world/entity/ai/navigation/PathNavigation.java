// Stand-in for the game's path navigation: records its target and moves the mob straight towards it each tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Steps straight towards the target in x and z, keeping y and ignoring blocks; the game's
 * navigation follows a computed path instead.
 */
public class PathNavigation {
    private static final double BLOCKS_PER_TICK_AT_SPEED_ONE = 0.25D;
    private final Mob mob;
    private Vec3 target;
    private Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.target = entity.position();
        this.speed = speed;
        return true;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public Vec3 getTarget() {
        return target;
    }

    public void tick() {
        if (targetEntity != null) {
            target = targetEntity.position();
        }
        if (target == null) {
            return;
        }
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = speed * BLOCKS_PER_TICK_AT_SPEED_ONE;
        if (distance <= step) {
            mob.setPos(target.x, mob.getY(), target.z);
            stop();
        } else {
            mob.setPos(mob.getX() + dx / distance * step, mob.getY(), mob.getZ() + dz / distance * step);
        }
    }
}
