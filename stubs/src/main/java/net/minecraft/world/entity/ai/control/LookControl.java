// Stand-in for the game's look control: records what the mob looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private Entity lookAt;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float maxYawChange, float maxPitchChange) {
        // Turn limits are ignored, while the game turns the head gradually.
        this.lookAt = entity;
    }

    public Entity getLookAt() {
        return lookAt;
    }
}
