// Stand-in for the game client: one player's client following the server (level, block entities, menus, particles) and drawing the HUD, block entity renderers and screens into recordings.
package host;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class ClientView implements MinecraftServer.Listener {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int NO_OVERLAY = 0xA0000;
    private static final double PARTICLE_RANGE = 32.0D;

    private final ServerPlayer player;
    private final IEventBus gameBus;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final RandomSource random = RandomSource.create();
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;
    private AbstractContainerMenu serverMenu;
    private HitResult fixedHitResult;
    private final Set<BlockPos> pendingUpdates = new LinkedHashSet<>();

    /** Fabric: the HUD is drawn through HudRenderCallback. */
    public ClientView(MinecraftServer server, ServerPlayer player) {
        this(server, player, null);
    }

    /** NeoForge: the HUD is drawn by posting RenderGuiLayerEvent.Post for the hotbar layer on the given game bus. */
    public ClientView(MinecraftServer server, ServerPlayer player, IEventBus gameBus) {
        this.player = player;
        this.gameBus = gameBus;
        minecraft.setScreen(null);
        minecraft.player = null;
        connect(player.serverLevel());
        minecraft.player = new LocalPlayer(minecraft.level, player);
        minecraft.gameMode = new MultiPlayerGameMode(player);
        pick();
        server.setListener(this);
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    private void connect(ServerLevel level) {
        pendingUpdates.clear();
        minecraft.level = new ClientLevel(level);
        minecraft.level.follow();
        minecraft.particleEngine.setLevel(minecraft.level);
        if (minecraft.player != null) {
            minecraft.player.setLevel(minecraft.level);
        }
    }

    /** As the game's server does, block updates reach the client later (next client tick or frame), with the block entity's data of then. */
    @Override
    public void blockUpdated(ServerLevel level, BlockPos pos) {
        if (minecraft.level.serverLevel() == level) {
            pendingUpdates.add(pos.immutable());
        }
    }

    private void sendUpdates() {
        pendingUpdates.forEach(minecraft.level::blockUpdated);
        pendingUpdates.clear();
    }

    /**
     * As the game's client does with a particle packet: a count of 0 is one particle moving by spread times speed;
     * otherwise each particle is spread by a gaussian of the spread and moves by a gaussian of the speed.
     */
    @Override
    public void particlesSent(ServerLevel level, ServerLevel.SentParticles sent) {
        if (minecraft.level.serverLevel() != level || player.distanceToSqr(sent.x(), sent.y(), sent.z()) > PARTICLE_RANGE * PARTICLE_RANGE) {
            return;
        }
        if (sent.count() == 0) {
            minecraft.particleEngine.createParticle(sent.type(), sent.x(), sent.y(), sent.z(),
                    sent.xDist() * sent.speed(), sent.yDist() * sent.speed(), sent.zDist() * sent.speed());
            return;
        }
        for (int index = 0; index < sent.count(); index++) {
            minecraft.particleEngine.createParticle(sent.type(),
                    sent.x() + random.nextGaussian() * sent.xDist(), sent.y() + random.nextGaussian() * sent.yDist(), sent.z() + random.nextGaussian() * sent.zDist(),
                    random.nextGaussian() * sent.speed(), random.nextGaussian() * sent.speed(), random.nextGaussian() * sent.speed());
        }
    }

    /** The client's own menu and screen; the server menu's data slots are sent to the client menu from now on. */
    @Override
    public void menuOpened(ServerPlayer opener, AbstractContainerMenu menu, Component title) {
        if (opener != player) {
            return;
        }
        detachMenu();
        minecraft.player.follow();
        if (!MenuScreens.create(menu.getType(), minecraft, menu.containerId, title)) {
            throw new IllegalStateException("No screen registered for the menu type of " + menu);
        }
        serverMenu = menu;
        AbstractContainerMenu clientMenu = minecraft.player.containerMenu;
        menu.setDataListener(clientMenu::setData);
        menu.broadcastChanges();
        syncSlots();
        minecraft.screen.tick();
    }

    private void detachMenu() {
        if (serverMenu != null) {
            serverMenu.setDataListener(null);
            serverMenu = null;
        }
    }

    /** The slot contents the server sends for the open menu. */
    private void syncSlots() {
        AbstractContainerMenu clientMenu = minecraft.player.containerMenu;
        if (serverMenu == null || clientMenu.containerId != serverMenu.containerId) {
            return;
        }
        for (int index = 0; index < Math.min(serverMenu.slots.size(), clientMenu.slots.size()); index++) {
            clientMenu.getSlot(index).set(serverMenu.getSlot(index).getItem().copy());
        }
    }

    /** A fixed look target (a hit result set by the host), or null to take the target from where the player looks. */
    public void setHitResult(HitResult hitResult) {
        this.fixedHitResult = hitResult;
        pick();
    }

    private void pick() {
        // Only blocks are picked here, while the game's client also picks entities within reach.
        minecraft.hitResult = fixedHitResult != null ? fixedHitResult : player.pick(player.isCreative() ? 5.0D : 4.5D, 1.0F, false);
    }

    /** One client tick: the level the player is in, the player copy, block entities, particles and the open screen. */
    public void tick() {
        if (minecraft.level.serverLevel() != player.level()) {
            connect(player.serverLevel());
        }
        sendUpdates();
        minecraft.player.follow();
        minecraft.level.tick();
        minecraft.particleEngine.tick();
        if (serverMenu != null && player.containerMenu != serverMenu) {
            detachMenu();
            minecraft.player.containerMenu = minecraft.player.inventoryMenu;
            minecraft.setScreen(null);
        }
        syncSlots();
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
        pick();
    }

    public List<String> hud() {
        return hud(minecraft.guiWidth(), minecraft.guiHeight());
    }

    /** Draws one HUD frame of the given gui size on a recording GuiGraphics and returns the strings drawn. */
    public List<String> hud(int width, int height) {
        sendUpdates();
        pick();
        GuiGraphics guiGraphics = new GuiGraphics(width, height);
        // Only the mods' HUD hooks run, and on NeoForge only the one after the hotbar layer; the
        // game's own HUD is not drawn.
        if (gameBus != null) {
            gameBus.post(new RenderGuiLayerEvent.Post(VanillaGuiLayers.HOTBAR, guiGraphics, DeltaTracker.ONE));
        } else {
            HudRenderCallback.EVENT.invoker().onHudRender(guiGraphics, DeltaTracker.ONE);
        }
        return guiGraphics.strings();
    }

    /**
     * The item stacks (with their transforms, in block coordinates) that the renderer of the client block entity at
     * pos draws; empty when there is no block entity or no renderer for its type. Renderers are created once.
     */
    @SuppressWarnings("unchecked")
    public List<String> render(BlockPos pos) {
        sendUpdates();
        BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
        if (renderers == null) {
            renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(minecraft.getItemRenderer(), minecraft.font));
        }
        BlockEntityRenderer<BlockEntity> renderer = blockEntity == null ? null : (BlockEntityRenderer<BlockEntity>) renderers.get(blockEntity.getType());
        if (renderer == null) {
            return List.of();
        }
        minecraft.getItemRenderer().takeDrawn();
        PoseStack poseStack = new PoseStack();
        renderer.render(blockEntity, 1.0F, poseStack, new MultiBufferSource() {
        }, FULL_BRIGHT, NO_OVERLAY);
        if (!poseStack.clear()) {
            throw new IllegalStateException("Renderer left the pose stack pushed: " + renderer);
        }
        return minecraft.getItemRenderer().takeDrawn();
    }

    /**
     * The open screen: its title, then what it draws (fills, images, text and items, at screen positions), then its buttons by
     * index with active/visible. Empty when no screen is open.
     */
    public List<String> screen() {
        sendUpdates();
        if (minecraft.screen == null) {
            return List.of();
        }
        GuiGraphics guiGraphics = new GuiGraphics(minecraft.guiWidth(), minecraft.guiHeight());
        minecraft.screen.render(guiGraphics, -1, -1, 1.0F);
        List<String> lines = new ArrayList<>();
        lines.add("screen \"" + minecraft.screen.getTitle().getString() + "\"");
        for (String drawn : guiGraphics.recorded()) {
            if (!drawn.startsWith("tooltip")) {
                lines.add(drawn);
            }
        }
        List<Button> buttons = minecraft.screen.buttons();
        for (int index = 0; index < buttons.size(); index++) {
            lines.add("button " + index + " " + buttons.get(index));
        }
        return lines;
    }

    /**
     * Presses a button of the open screen, by index or by its label; false when there is no such button or it is
     * hidden or inactive. The server hears of it through the game mode, then the screen ticks.
     */
    public boolean click(String buttonLabelOrIndex) {
        if (minecraft.screen == null) {
            return false;
        }
        List<Button> buttons = minecraft.screen.buttons();
        String wanted = buttonLabelOrIndex.trim();
        Button button = null;
        for (int index = 0; index < buttons.size() && button == null; index++) {
            if (wanted.equals(String.valueOf(index)) || buttons.get(index).getMessage().getString().equalsIgnoreCase(wanted)) {
                button = buttons.get(index);
            }
        }
        if (button == null || !button.visible || !button.active) {
            return false;
        }
        button.onPress();
        syncSlots();
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
        return true;
    }

    public List<Particle> particles() {
        return minecraft.particleEngine.particles();
    }
}
