// Stand-in for the game's fluids: empty and water.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid() {
    };
    public static final FlowingFluid WATER = new FlowingFluid();

    private Fluids() {
    }
}
