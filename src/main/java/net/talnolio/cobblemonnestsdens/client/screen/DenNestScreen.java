/*
 * Client screen for a den or nest menu that draws a fixed 176x166 background, its labels and two
 * buttons, reading all its state from the menu. Button clicks are sent to the server as button ids
 * on the menu's container. containerTick refreshes the button labels, visibility and enabled state
 * every tick so they follow whatever the menu reports. Fossilised nests reuse the same layout with
 * excavation wording, and legendary nests hide the search button and its counter.
 */
package net.talnolio.cobblemonnestsdens.client.screen;

import net.talnolio.cobblemonnestsdens.common.menu.DenNestMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class DenNestScreen extends AbstractContainerScreen<DenNestMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "cobblemonnestsdens",
            "textures/gui/den_nest.png"
    );

    private static final int TEXT_COLOUR = 0x3A3124;

    private Button searchButton;
    private Button takeButton;

    public DenNestScreen(DenNestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Must match the background texture size, because renderBg draws the whole texture at 1:1
        // using these two values.
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 74;
    }

    @Override
    protected void init() {
        super.init();
        // The click sends BUTTON_SEARCH with this container id to the server, and the screen
        // changes nothing itself.
        searchButton = addRenderableWidget(Button.builder(searchButtonText(), button ->
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, DenNestMenu.BUTTON_SEARCH))
                .bounds(leftPos + 66, topPos + 61, 48, 14)
                .build());
        // Set here as well as in containerTick so the button is already hidden on the first frame,
        // before any tick runs.
        searchButton.visible = !menu.isLegendaryNest();

        takeButton = addRenderableWidget(Button.builder(takeButtonText(), button ->
                        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, DenNestMenu.BUTTON_TAKE))
                .bounds(leftPos + 120, topPos + 61, 48, 14)
                .build());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        boolean hasPreview = !menu.getSlot(0).getItem().isEmpty();
        boolean completed = menu.isCompleted();

        searchButton.visible = !menu.isLegendaryNest();
        searchButton.setMessage(searchButtonText());
        // Enabled only while the nest is not completed and searches remain, so with 3 of 3 used it
        // is disabled.
        searchButton.active = !completed && menu.getSearchesUsed() < menu.getMaxSearches();

        takeButton.setMessage(takeButtonText());
        // Taking needs an item in slot 0, the preview slot, and a nest that is not completed.
        takeButton.active = !completed && hasPreview;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.blit(TEXTURE, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, imageWidth, imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // These coordinates are relative to the screen's top-left corner, not to the window.
        guiGraphics.drawString(font, title, 8, 7, TEXT_COLOUR, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT_COLOUR, false);
        if (!menu.isLegendaryNest()) {
            guiGraphics.drawString(
                    font,
                    Component.translatable(
                            menu.isFossilisedNest()
                                    ? "screen.cobblemonnestsdens.fossilised_nest.excavation_count"
                                    : "screen.cobblemonnestsdens.den_nest.search_count",
                            menu.getSearchesUsed(),
                            menu.getMaxSearches()
                    ),
                    8,
                    45,
                    TEXT_COLOUR,
                    false
            );
        }
        // Drawn at x 90 on the same row as the counter, in green instead of TEXT_COLOUR.
        if (menu.isEnhanced()) {
            guiGraphics.drawString(
                    font,
                    Component.translatable("screen.cobblemonnestsdens.den_nest.enhanced"),
                    90,
                    45,
                    0x2E6B43,
                    false
            );
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background first, then slots and labels; tooltips go last so they
        // draw on top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    private Component searchButtonText() {
        return Component.translatable(menu.isFossilisedNest()
                ? "screen.cobblemonnestsdens.fossilised_nest.excavate"
                : "screen.cobblemonnestsdens.den_nest.search");
    }

    private Component takeButtonText() {
        return Component.translatable(menu.isFossilisedNest()
                ? "screen.cobblemonnestsdens.fossilised_nest.take"
                : "screen.cobblemonnestsdens.den_nest.take");
    }
}
