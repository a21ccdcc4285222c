package net.talnolio.cobblemonnestsdens.common.entity;

import net.minecraft.core.BlockPos;

/**
 * Getter and setter pairs for three per-object values: a den-guardian flag, an awake flag and a
 * home block position, so implementing types can expose that state together.
 */
public interface DenGuardianPokemon {
    boolean cobblemonNestsDens$isDenGuardian();
    void cobblemonNestsDens$setDenGuardian(boolean denGuardian);
    boolean cobblemonNestsDens$isDenGuardianAwake();
    void cobblemonNestsDens$setDenGuardianAwake(boolean awake);
    BlockPos cobblemonNestsDens$getGuardianHome();
    void cobblemonNestsDens$setGuardianHome(BlockPos home);
}
