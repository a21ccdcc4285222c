// Stand-in for the creature mod's pose types of a Pokémon entity.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    STAND,
    WALK,
    SLEEP
}
