// Stand-in for the game's server player: messages, statistics, teleporting across levels, the look ray and menus.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final List<String> chatMessages = new ArrayList<>();
    private final List<String> actionBarMessages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;
    private int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        // Only instabuild follows the mode here; the game's mode change also updates may-fly,
        // flying and invulnerable.
        getAbilities().instabuild = gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return super.hurt(source, amount);
    }

    @Override
    protected void die(DamageSource source) {
        // Only logs the death to this player's own chat list; the game broadcasts a death message
        // and can drop the inventory.
        chatMessages.add(getGameProfile().getName() + " died");
    }

    public void sendSystemMessage(Component message) {
        chatMessages.add(message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        (actionBar ? actionBarMessages : chatMessages).add(message.getString());
    }

    public List<String> chatMessages() {
        return chatMessages;
    }

    public List<String> actionBarMessages() {
        return actionBarMessages;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != level()) {
            level().removeEntity(this);
            setLevel(level);
            level.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        resetFallDistance();
    }

    /**
     * Steps along the look direction from the eyes; the first block that is not air (fluids only when asked) is hit.
     */
    public HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        // Eye height is fixed at 1.62 and the ray is sampled every 0.02 blocks against whole block
        // cells, where the game traces exact block shapes from the current eye height.
        Vec3 eye = new Vec3(getX(), getY() + 1.62D, getZ());
        double yaw = Math.toRadians(getYRot());
        double pitch = Math.toRadians(getXRot());
        Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        BlockPos previous = BlockPos.containing(eye.x, eye.y, eye.z);
        for (double travelled = 0.0D; travelled <= distance; travelled += 0.02D) {
            Vec3 point = eye.add(look.x * travelled, look.y * travelled, look.z * travelled);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            BlockState state = level().getBlockState(pos);
            boolean fluidOnly = !state.getFluidState().isEmpty() && state.getBlock() instanceof net.minecraft.world.level.block.LiquidBlock;
            if (!state.isAir() && (!fluidOnly || hitFluids)) {
                return new BlockHitResult(point, faceBetween(previous, pos), pos, false);
            }
            previous = pos;
        }
        Vec3 end = eye.add(look.x * distance, look.y * distance, look.z * distance);
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end.x, end.y, end.z));
    }

    private static Direction faceBetween(BlockPos from, BlockPos hit) {
        for (Direction direction : Direction.values()) {
            if (hit.relative(direction).equals(from)) {
                return direction;
            }
        }
        return Direction.UP;
    }

    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        this.containerMenu = menu;
        server.onMenuOpened(this, menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu) {
            if (!containerMenu.stillValid(this)) {
                closeContainer();
            } else {
                containerMenu.broadcastChanges();
            }
        }
    }
}
