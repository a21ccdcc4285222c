// Stand-in for the game client: the player, level, look target, screen, font, game mode, particles and item renderer of the one client.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    /**
     * Starts at a fixed 320 by 240; the game reads its window's scaled size.
     */
    private int guiWidth = 320;
    private int guiHeight = 240;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    /**
     * The old screen is told it is removed; the new one is laid out for the current gui size.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public void setGuiSize(int width, int height) {
        this.guiWidth = width;
        this.guiHeight = height;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }
}
