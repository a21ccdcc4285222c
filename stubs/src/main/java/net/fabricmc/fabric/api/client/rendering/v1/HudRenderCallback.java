// Stand-in for the loader API's HUD render callback: called each frame after the game's HUD is drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = Event.create(listeners -> (guiGraphics, tickCounter) -> {
        for (HudRenderCallback listener : listeners) {
            listener.onHudRender(guiGraphics, tickCounter);
        }
    });

    void onHudRender(GuiGraphics guiGraphics, DeltaTracker tickCounter);
}
