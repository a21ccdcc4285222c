// Stand-in for the game's frame timing handed to HUD renderers: the partial tick of the frame.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
