// Stand-in for the loader's GUI layer render events, posted on the game bus around each HUD layer.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

/**
 * This stub has only Post; the loader also posts a cancellable Pre before each layer.
 */
public abstract class RenderGuiLayerEvent extends Event {
    private final ResourceLocation name;
    private final GuiGraphics guiGraphics;
    private final DeltaTracker partialTick;

    protected RenderGuiLayerEvent(ResourceLocation name, GuiGraphics guiGraphics, DeltaTracker partialTick) {
        this.name = name;
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
    }

    public ResourceLocation getName() {
        return name;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public static class Post extends RenderGuiLayerEvent {
        public Post(ResourceLocation name, GuiGraphics guiGraphics, DeltaTracker partialTick) {
            super(name, guiGraphics, partialTick);
        }
    }
}
