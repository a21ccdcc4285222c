// Stand-in for the game's damage source factory.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource fellOutOfWorld() {
        return new DamageSource(DamageTypes.FELL_OUT_OF_WORLD, null);
    }

    public DamageSource generic() {
        return new DamageSource(DamageTypes.GENERIC, null);
    }
}
