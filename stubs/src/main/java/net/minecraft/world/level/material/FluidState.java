// Stand-in for the game's fluid state; water is the only tagged fluid.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag.equals(FluidTags.WATER) && type == Fluids.WATER;
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : type == Fluids.WATER ? "water" : "fluid";
    }
}
