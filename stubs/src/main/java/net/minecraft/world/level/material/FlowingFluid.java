// Stand-in for the game's flowing fluid: only its source state is used.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    /**
     * The falling flag is ignored; the game sets it on the state.
     */
    public FluidState getSource(boolean falling) {
        return defaultFluidState();
    }
}
