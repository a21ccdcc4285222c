// Stand-in for the game's client level: blocks and biomes as the followed server level has them, and its own block entities kept up to date from the server's update tags.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(),
                serverLevel.dimensionType(),
                serverLevel.getGenerator(), null, true);
        this.serverLevel = serverLevel;
    }

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    /**
     * Time, blocks and biomes come straight from the server level; the game's client level keeps
     * its own chunk copies sent by the server.
     */
    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return serverLevel.getBiome(pos);
    }

    /**
     * A block update from the server: a new block entity is loaded from the update tag, an existing one from the
     * update packet's tag (when the block entity sends one), a vanished one is removed.
     */
    public void blockUpdated(BlockPos pos) {
        BlockState state = serverLevel.getBlockState(pos);
        BlockEntity serverBlockEntity = state.hasBlockEntity() ? serverLevel.getBlockEntity(pos) : null;
        BlockEntity clientBlockEntity = getBlockEntity(pos);
        if (serverBlockEntity == null) {
            if (clientBlockEntity != null) {
                removeBlockEntity(pos);
            }
            return;
        }
        if (clientBlockEntity == null || clientBlockEntity.getType() != serverBlockEntity.getType()) {
            load(serverBlockEntity, state);
            return;
        }
        clientBlockEntity.setBlockState(state);
        if (serverBlockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet && !packet.getTag().isEmpty()) {
            clientBlockEntity.loadWithComponents(packet.getTag(), registryAccess());
        }
    }

    /**
     * What chunk loading does: block entities the server has and this level lacks are created from their update tag;
     * ones the server no longer has are dropped.
     */
    public void follow() {
        Map<BlockPos, BlockEntity> onServer = new HashMap<>();
        for (BlockEntity blockEntity : serverLevel.blockEntities()) {
            if (!blockEntity.isRemoved()) {
                onServer.put(blockEntity.getBlockPos(), blockEntity);
            }
        }
        for (BlockEntity mine : blockEntities()) {
            BlockEntity theirs = onServer.get(mine.getBlockPos());
            if (theirs == null || theirs.getType() != mine.getType()) {
                removeBlockEntity(mine.getBlockPos());
            } else {
                mine.setBlockState(theirs.getBlockState());
            }
        }
        for (BlockEntity theirs : onServer.values()) {
            BlockEntity mine = getBlockEntity(theirs.getBlockPos());
            if (mine == null || mine.isRemoved()) {
                load(theirs, theirs.getBlockState());
            }
        }
    }

    private void load(BlockEntity serverBlockEntity, BlockState state) {
        removeBlockEntity(serverBlockEntity.getBlockPos());
        BlockEntity blockEntity = serverBlockEntity.getType().create(serverBlockEntity.getBlockPos(), state);
        setBlockEntity(blockEntity);
        blockEntity.handleUpdateTag(serverBlockEntity.getUpdateTag(registryAccess()), registryAccess());
    }

    @Override
    public void tick() {
        follow();
        super.tick();
    }
}
