// Stand-in for the game's GUI drawing context: records every string, fill, blit, item and tooltip at its screen position (the pose's translation applied).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Nothing is drawn: each call only appends a line of text to recorded (and drawString also to
 * strings), whereas the game renders into buffers.
 */
public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<String> recorded = new ArrayList<>();
    private final List<String> strings = new ArrayList<>();

    /**
     * The size is passed in here; the game's context takes it from the window.
     */
    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Returns the x just past the text, as the game does.
     */
    public int drawString(Font font, String text, int x, int y, int colour, boolean dropShadow) {
        strings.add(text);
        recorded.add(String.format("text \"%s\" at %s #%06X%s", text, at(x, y), colour & 0xFFFFFF, dropShadow ? " shadow" : ""));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, colour, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centreX, int y, int colour) {
        drawString(font, text.getString(), centreX - font.width(text) / 2, y, colour, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        recorded.add(String.format("fill %s to %s #%08X", at(Math.min(x1, x2), Math.min(y1, y2)), at(Math.max(x1, x2), Math.max(y1, y2)), colour));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        recorded.add(String.format("blit %s at %s size %dx%d from %d,%d of %dx%d", texture, at(x, y), width, height, (int) u, (int) v, textureWidth, textureHeight));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            recorded.add("item " + stack + " at " + at(x, y));
        }
    }

    /**
     * Records only the hover name, whereas the game draws every line of the stack's tooltip.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        recorded.add("tooltip \"" + stack.getHoverName().getString() + "\" at " + at(mouseX, mouseY));
    }

    /**
     * Everything drawn, in order.
     */
    public List<String> recorded() {
        return recorded;
    }

    /**
     * The text of every string drawn, in order.
     */
    public List<String> strings() {
        return strings;
    }

    private String at(int x, int y) {
        Vector3f position = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        return Math.round(position.x) + "," + Math.round(position.y);
    }
}
