// Stand-in for the game's fluid.
package net.minecraft.world.level.material;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
