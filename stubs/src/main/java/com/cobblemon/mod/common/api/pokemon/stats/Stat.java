// Stand-in for the creature mod's stat type; each stat's toString is its stable name.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
}
