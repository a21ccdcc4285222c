// Stand-in for the creature mod's Poké Ball list: the plain and the great ball.
package com.cobblemon.mod.common.api.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class PokeBalls {
    public static final PokeBalls INSTANCE = new PokeBalls();

    private final PokeBall pokeBall = new PokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", "poke_ball"));
    private final PokeBall greatBall = new PokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", "great_ball"));

    private PokeBalls() {
    }

    public PokeBall getPOKE_BALL() {
        return pokeBall;
    }

    public PokeBall getGREAT_BALL() {
        return greatBall;
    }

    /**
     * Only two balls here; Cobblemon's list holds every ball it defines.
     */
    public List<PokeBall> all() {
        return List.of(pokeBall, greatBall);
    }
}
