// Stand-in for the creature mod's stat list: the six permanent stats, named by their constant names.
package com.cobblemon.mod.common.api.pokemon.stats;

import java.util.List;

public enum Stats implements Stat {
    HP,
    ATTACK,
    DEFENCE,
    SPECIAL_ATTACK,
    SPECIAL_DEFENCE,
    SPEED;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public List<Stat> getPERMANENT() {
            return List.of(HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED);
        }
    }
}
