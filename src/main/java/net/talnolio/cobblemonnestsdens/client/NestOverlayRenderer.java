/*
 * Draws a small text panel on the HUD when the crosshair rests on a nest block or a den portal
 * core. render checks that a player and level exist, takes the block the crosshair hits and sends
 * it to the matching builder. Each builder reads the block entity at that spot and turns
 * translated status lines into plain strings. drawOverlay sizes a translucent box around those
 * lines and places it at the client config position, pulled back so it stays on screen. The timers
 * are shown as minutes and seconds converted from game ticks.
 */
package net.talnolio.cobblemonnestsdens.client;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;

import net.talnolio.cobblemonnestsdens.common.block.DenPortalCoreBlock;
import net.talnolio.cobblemonnestsdens.common.block.NestBlock;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity;
import net.talnolio.cobblemonnestsdens.common.block.entity.NestBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class NestOverlayRenderer {

    private NestOverlayRenderer() {
    }

    /**
     * Expected to run once per HUD frame. It does nothing while the crosshair is on an entity or
     * on empty space.
     */
    public static void render(GuiGraphics guiGraphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        HitResult hitResult = minecraft.hitResult;
        if (!(hitResult instanceof BlockHitResult blockHitResult)) {
            return;
        }

        BlockState state = minecraft.level.getBlockState(blockHitResult.getBlockPos());
        // Any other block type draws nothing.
        if (state.getBlock() instanceof NestBlock) {
            renderNestOverlay(guiGraphics, minecraft, blockHitResult, state);
        } else if (state.getBlock() instanceof DenPortalCoreBlock) {
            renderPortalCoreOverlay(guiGraphics, minecraft, blockHitResult);
        }
    }

    private static void renderNestOverlay(GuiGraphics guiGraphics, Minecraft minecraft, BlockHitResult blockHitResult, BlockState state) {
        BlockEntity blockEntity = minecraft.level.getBlockEntity(blockHitResult.getBlockPos());
        // The block state can say nest while the block entity is missing or not yet synced on the
        // client; the panel is then skipped.
        if (!(blockEntity instanceof NestBlockEntity nestBlockEntity)) {
            return;
        }

        List<String> lines = new ArrayList<>();
        lines.add(Component.translatable("block.cobblemonnestsdens.nest").getString());
        lines.add(Component.translatable(
                "overlay.cobblemonnestsdens.variant",
                Component.translatable("nestvariant.cobblemonnestsdens." + state.getValue(NestBlock.VARIANT).getSerializedName())
        ).getString());

        Species storedSpecies = nestBlockEntity.getStoredSpecies();
        // A stored species replaces the countdown with a ready line, so the timer is shown only
        // while no egg is waiting.
        if (storedSpecies != null) {
            lines.add(Component.translatable("overlay.cobblemonnestsdens.timer_ready").getString());
        } else {
            lines.add(Component.translatable(
                    "overlay.cobblemonnestsdens.timer",
                    formatTicks(nestBlockEntity.getTicksUntilNextEgg())
            ).getString());
        }

        Item treatItem = nestBlockEntity.getTreatItem();
        // Without a treat, no treat line is added, so the panel has three lines instead of four.
        if (treatItem != null) {
            lines.add(Component.translatable(
                    "overlay.cobblemonnestsdens.treat",
                    Component.literal(treatItem.getDescription().getString() + " x" + nestBlockEntity.getTreatCount())
            ).getString());
        }

        drawOverlay(guiGraphics, minecraft, lines);
    }

    private static void renderPortalCoreOverlay(GuiGraphics guiGraphics, Minecraft minecraft, BlockHitResult blockHitResult) {
        BlockEntity blockEntity = minecraft.level.getBlockEntity(blockHitResult.getBlockPos());
        if (!(blockEntity instanceof DenPortalCoreBlockEntity coreBlockEntity)) {
            return;
        }

        List<String> lines = new ArrayList<>();
        lines.add(Component.translatable("block.cobblemonnestsdens.den_portal_core").getString());
        lines.add(Component.translatable(
                "overlay.cobblemonnestsdens.variant",
                Component.translatable("nestvariant.cobblemonnestsdens." + coreBlockEntity.getHabitat().getSerializedName())
        ).getString());

        // The checks go in priority order: in use wins over active, and active wins over cooling
        // down or ready. Only the last branch looks at the countdown.
        if (coreBlockEntity.hasActiveInstance()) {
            lines.add(Component.translatable("overlay.cobblemonnestsdens.den_status_in_use").getString());
        } else if (coreBlockEntity.isActive()) {
            lines.add(Component.translatable("overlay.cobblemonnestsdens.den_status_active").getString());
        } else {
            int ticksUntilActivation = coreBlockEntity.getTicksUntilActivation();
            // A countdown above zero adds two lines, the cooling state and the timer. Zero or less
            // counts as ready.
            if (ticksUntilActivation > 0) {
                lines.add(Component.translatable("overlay.cobblemonnestsdens.den_status_cooling_down").getString());
                lines.add(Component.translatable(
                        "overlay.cobblemonnestsdens.den_timer",
                        formatTicks(ticksUntilActivation)
                ).getString());
            } else {
                lines.add(Component.translatable("overlay.cobblemonnestsdens.den_status_ready").getString());
                // The stored failure value is used as a translation key. An empty value means
                // there is no failure to report.
                if (!coreBlockEntity.getLastActivationFailure().isEmpty()) {
                    lines.add(Component.translatable(
                            "overlay.cobblemonnestsdens.den_failure",
                            Component.translatable(coreBlockEntity.getLastActivationFailure())
                    ).getString());
                }
            }
        }

        drawOverlay(guiGraphics, minecraft, lines);
    }

    /**
     * Each line is 10 pixels tall, and the box is as wide as the widest line. For example, three
     * lines give a height of 3*10+4 = 34.
     */
    private static void drawOverlay(GuiGraphics guiGraphics, Minecraft minecraft, List<String> lines) {
        int lineHeight = 10;
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, minecraft.font.width(line));
        }
        int height = lines.size() * lineHeight + 4;
        // The position is clamped so the box fits on screen. On a 320-wide GUI with 100-pixel
        // text, maxX = 320-100-5 = 215, so an overlay_x of 300 is drawn at 215. On a screen
        // narrower than the box, maxX is 0.
        int maxX = Math.max(0, guiGraphics.guiWidth() - width - 5);
        int maxY = Math.max(0, guiGraphics.guiHeight() - height);
        int x = Math.min(NestsDensClientConfig.overlayX(), maxX);
        int y = Math.min(NestsDensClientConfig.overlayY(), maxY);

        // The background extends 3 pixels above and to the left of the text and 5 pixels to the
        // right. The colour is translucent black, with alpha 0x90.
        guiGraphics.fill(x - 3, y - 3, x + width + 5, y + height, 0x90000000);
        for (int index = 0; index < lines.size(); index++) {
            guiGraphics.drawString(minecraft.font, lines.get(index), x, y + index * lineHeight, 0xFFFFFF, false);
        }
    }

    /**
     * Minecraft runs at 20 ticks per second. For example, 1250 ticks gives 62 seconds and prints
     * "01:02". Negative ticks print "00:00", and minutes past 99 simply print with more digits.
     */
    private static String formatTicks(int ticks) {
        int totalSeconds = Math.max(0, ticks / 20);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
