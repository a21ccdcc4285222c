// Stand-in for the game's level: blocks over a generator's base, block entities, entities, biomes per column, heightmaps, sounds and ticking.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final ChunkGenerator generator;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, ResourceLocation> columnBiomes = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    private final List<String> playedSounds = new ArrayList<>();
    private ResourceLocation defaultBiome;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, ChunkGenerator generator, ResourceLocation defaultBiome, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.generator = generator;
        this.defaultBiome = defaultBiome;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public abstract long getGameTime();

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getMaxBuildHeight() {
        return dimensionType.minY() + dimensionType.height();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        // A block set here shadows the generator's base block at that position; the game reads
        // loaded chunks instead.
        return state != null ? state : generator.getBaseBlock(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * As the game does: the old block's removal hook, then the new block's placement hook, then its block entity.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // No build-height check here; the game's setBlock returns false for a position outside the
        // build height.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        blocks.put(pos.asLong(), state);
        if (!isClientSide) {
            old.onRemove(this, pos, state, false);
        } else if (old.getBlock() != state.getBlock()) {
            removeBlockEntity(pos);
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, false);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity == null || !blockEntity.getType().isValid(state)) {
                createBlockEntity(pos, state);
            } else {
                blockEntity.setBlockState(state);
            }
        }
        // Only the client flag is acted on; neighbour and shape updates that the game's setBlock
        // runs for other flag bits never happen here.
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        return true;
    }

    private BlockEntity createBlockEntity(BlockPos pos, BlockState state) {
        BlockEntity blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
        if (blockEntity != null) {
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
        }
        return blockEntity;
    }

    /**
     * Creates the block entity on demand when the block should have one, as the game's immediate lookup does.
     */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity == null && !isClientSide) {
            BlockState state = getBlockState(pos);
            if (state.hasBlockEntity()) {
                blockEntity = createBlockEntity(pos, state);
            }
        }
        return blockEntity;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    /**
     * Does nothing here; the game marks the chunk as unsaved.
     */
    public void blockEntityChanged(BlockPos pos) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Loading the saved world: the blocks and column biomes stored in the saved level, without placement hooks.
     */
    public void loadBlocksFrom(Level saved) {
        blocks.putAll(saved.blocks);
        columnBiomes.putAll(saved.columnBiomes);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Biomes are kept per column here; the game stores them in 4 by 4 by 4 cells, so they can
        // vary with height.
        ResourceLocation id = columnBiomes.getOrDefault(columnKey(pos), defaultBiome);
        return BuiltInRegistries.BIOME.getHolder(ResourceKey.create(Registries.BIOME, id))
                .orElseThrow(() -> new IllegalStateException("Unknown biome " + id));
    }

    public void setBiome(int x, int z, ResourceLocation biome) {
        columnBiomes.put(columnKey(new BlockPos(x, 0, z)), biome);
    }

    private static long columnKey(BlockPos pos) {
        return ((long) pos.getX() << 32) | (pos.getZ() & 0xFFFFFFFFL);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans down from the top on every call instead of reading a stored heightmap.
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            boolean counts = switch (type) {
                case WORLD_SURFACE, WORLD_SURFACE_WG -> !state.isAir();
                case OCEAN_FLOOR, OCEAN_FLOOR_WG -> state.getBlock().properties().hasCollision() && state.getFluidState().isEmpty();
                case MOTION_BLOCKING -> state.getBlock().properties().hasCollision() || !state.getFluidState().isEmpty();
            };
            if (counts) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /**
     * Always true, ignoring a repeat add of the same object; the game's server level returns false
     * when that UUID is already present.
     */
    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entity.setLevel(this);
            entities.add(entity);
        }
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    /**
     * The entity in this level with that id, or null when there is none (never added, or removed).
     */
    public Entity getEntity(UUID id) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public List<? extends Player> players() {
        return (List<? extends Player>) (List<?>) entities.stream().filter(entity -> entity instanceof Player).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Matches by the entity's position lying in the box; the game matches entities whose
            // bounding box intersects it.
            if (type.isInstance(entity) && box.contains(entity.getX(), entity.getY(), entity.getZ()) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /**
     * A negative distance means no limit; with creativePlayers set, creative players are skipped too.
     */
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player nearest = null;
        double best = -1.0D;
        for (Player player : players()) {
            if (player.isSpectator() || creativePlayers && player.isCreative()) {
                continue;
            }
            double distanceSqr = player.distanceToSqr(x, y, z);
            if ((distance < 0.0D || distanceSqr < distance * distance) && (best < 0.0D || distanceSqr < best)) {
                best = distanceSqr;
                nearest = player;
            }
        }
        return nearest;
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only records the sound id and position; nothing is played, and player, source, volume
        // and pitch are ignored.
        playedSounds.add(sound.location() + " at " + pos.toShortString());
    }

    public List<String> playedSounds() {
        return playedSounds;
    }

    /**
     * Ticks every block entity through its block's ticker, then every entity, then what entities stand in.
     */
    public void tick() {
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity.isRemoved() || blockEntities.get(blockEntity.getBlockPos()) != blockEntity) {
                continue;
            }
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                tickBlockEntity(entityBlock, state, blockEntity);
            }
        }
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.level() != this) {
                continue;
            }
            entity.tick();
            BlockPos feet = entity.blockPosition();
            // Only the feet block and the one above get entityInside; the game checks every block
            // the entity's bounding box overlaps.
            for (BlockPos pos : List.of(feet, feet.above())) {
                if (entity.level() == this && !entity.isRemoved()) {
                    getBlockState(pos).entityInside(this, pos, entity);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }
}
