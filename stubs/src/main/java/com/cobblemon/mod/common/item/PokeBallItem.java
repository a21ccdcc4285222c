// Stand-in for the creature mod's Poké Ball item: an item that carries its ball kind.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.pokeball.PokeBall;

import net.minecraft.world.item.Item;

public class PokeBallItem extends Item {
    private final PokeBall pokeBall;

    public PokeBallItem(PokeBall pokeBall) {
        super(new Item.Properties());
        this.pokeBall = pokeBall;
    }

    public PokeBall getPokeBall() {
        return pokeBall;
    }
}
