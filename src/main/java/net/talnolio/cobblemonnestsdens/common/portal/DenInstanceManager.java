/*
 * Creates, enters and tears down separate den instances in a dedicated den dimension, each reached
 * through a portal core in the world. enter picks a template and gets or creates a persisted
 * instance record in DenInstanceSavedData. The first entry builds the instance from a jigsaw pool,
 * else a single structure template, else a hand-built fallback room; enter then fixes a safe spawn
 * and teleports the player in, after saving where to send them back. The exit, disconnect, join,
 * offline, emergency and external-departure handlers each take that saved return target and call
 * handlePlayerDeparture. That call closes the source entrance and, once nobody is left, wipes the
 * area, drops the record and releases the source core. DenInstanceSavedData is the shared state
 * behind all of these static methods.
 */
package net.talnolio.cobblemonnestsdens.common.portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.common.block.DenNestBlock;
import net.talnolio.cobblemonnestsdens.common.block.NestStructureBlock;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenNestBlockEntity;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalBlockEntity;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.den.DenHabitat;
import net.talnolio.cobblemonnestsdens.common.den.DenSize;
import net.talnolio.cobblemonnestsdens.common.dimension.NestsDensDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
public final class DenInstanceManager {

    /**
     * Also serves as a marker: when a core carries this id, resolveTemplateId swaps in a
     * habitat-specific template if one is loaded.
     */
    public static final ResourceLocation DEFAULT_TEMPLATE = ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", "dens/basic_den");
    /**
     * Namespace of the jigsaw start pools; jigsawStartPool joins it with "<habitat>_den_start".
     */
    private static final String JIGSAW_POOL_NAMESPACE = "cobblemonnestsden";
    private static final ResourceLocation EMPTY_JIGSAW_TARGET = ResourceLocation.withDefaultNamespace("empty");
    /**
     * Maximum depth handed to JigsawPlacement.generateJigsaw, which limits how many piece layers
     * can be chained from the start piece.
     */
    private static final int JIGSAW_MAX_DEPTH = 7;
    /**
     * Half-extents of the cube findPlacedBounds scans around the origin: 96 blocks each way
     * horizontally and 48 vertically. That is 193 x 97 x 193 positions, about 3.6 million block
     * reads.
     */
    private static final int JIGSAW_SCAN_RADIUS = 96;
    private static final int JIGSAW_SCAN_HEIGHT = 48;
    /**
     * Both are nextInt bounds, so each is a 1-in-4 roll. A brushable block gets a
     * cobblemon-namespace table with chance 1/4, and 1/4 of those take the uncommon table, 1/16
     * overall.
     */
    private static final int COBBLEMON_ARCHAEOLOGY_CHANCE = 4;
    private static final int COBBLEMON_ARCHAEOLOGY_UNCOMMON_CHANCE = 4;
    /**
     * Registry keys for loot tables in the cobblemon namespace. Suspicious sand draws from the two
     * fossil tables and suspicious gravel from the four ruins tables.
     */
    private static final ResourceKey<LootTable> COBBLEMON_FOSSILS_COMMON_PREHISTORIC_MOUND =
            cobblemonLootTable("fossils/common/prehistoric_suspicious_mound");
    private static final ResourceKey<LootTable> COBBLEMON_FOSSILS_UNCOMMON_PREHISTORIC_MOUND =
            cobblemonLootTable("fossils/uncommon/prehistoric_suspicious_mound");
    private static final ResourceKey<LootTable> COBBLEMON_RUINS_COMMON_ROOTED_ARCH =
            cobblemonLootTable("ruins/common/rooted_arch_ruins");
    private static final ResourceKey<LootTable> COBBLEMON_RUINS_COMMON_CRUMBLING_ARCH =
            cobblemonLootTable("ruins/common/crumbling_arch_ruins");
    private static final ResourceKey<LootTable> COBBLEMON_RUINS_UNCOMMON_ROOTED_ARCH =
            cobblemonLootTable("ruins/uncommon/rooted_arch_ruins");
    private static final ResourceKey<LootTable> COBBLEMON_RUINS_UNCOMMON_CRUMBLING_ARCH =
            cobblemonLootTable("ruins/uncommon/crumbling_arch_ruins");

    private DenInstanceManager() {
    }

    /**
     * Only builds a registry key from the path; whether such a table is loaded is not checked
     * here.
     */
    private static ResourceKey<LootTable> cobblemonLootTable(String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("cobblemon", path));
    }

    /**
     * Returns false without teleporting when the server or portal level is missing, the core is
     * missing or inactive, the den dimension is unavailable, no record is returned, or the
     * entrance is closed. The instance id is stored on the core before building, the structure is
     * built before the spawn is prepared, and the return target is saved before the teleport so
     * every later exit path can find it.
     */
    public static boolean enter(ServerPlayer player, DenPortalBlockEntity portal) {
        MinecraftServer server = player.server;
        if (server == null || portal.getLevel() == null) {
            NestsAndDens.LOGGER.warn("Den enter failed for {} because server or portal level was null.", player.getGameProfile().getName());
            return false;
        }

        // The core, not the portal block, carries the form, size, habitat, template id and any
        // instance id already bound to this den.
        DenPortalCoreBlockEntity core = portal.getCore();
        if (core == null || !core.isActive()) {
            return false;
        }

        ServerLevel targetLevel = resolveTargetLevel(server);
        if (targetLevel == null) {
            NestsAndDens.LOGGER.warn(
                    "Den enter failed for {} because dimension {} is not available on this server/world.",
                    player.getGameProfile().getName(),
                    NestsDensDimensions.DEN_DIMENSION.location()
            );
            return false;
        }

        DenInstanceSavedData savedData = DenInstanceSavedData.get(server);
        ResourceLocation templateId = resolveTemplateId(
                targetLevel,
                core.getHabitat(),
                core.getSize(),
                core.getTemplateId()
        );
        // A negative instance id on the core means none is bound and is passed as null so the
        // saved data can allocate a record; a non-negative id asks for that existing instance.
        DenInstanceSavedData.InstanceRecord record = savedData.getOrCreateInstance(
                targetLevel,
                core.getForm(),
                core.getSize(),
                core.getHabitat(),
                templateId,
                core.getInstanceId() >= 0 ? core.getInstanceId() : null
        );
        // With no record there is nothing to enter, so entry is refused.
        if (record == null) {
            return false;
        }

        // handlePlayerDeparture closes the entrance when a player leaves, so after that nobody
        // else can join this instance, even while others are still inside.
        if (record.entranceClosed()) {
            return false;
        }

        // Binds the core to the record so later entries from this core ask for the same instance.
        core.setInstanceId(record.id());
        // Builds the structure only on the first entry; later entries just reconfigure the nests
        // already there.
        initialiseInstance(targetLevel, savedData, record, player, core.getLevel(), core.getBlockPos(), core.shouldForceEndangeredNest());
        // The stored spawn is checked again on each entry because blocks around it may have
        // changed since it was saved.
        BlockPos spawnPos = prepareSpawn(targetLevel, savedData, record);
        savedData.addActivePlayer(record.id(), player.getUUID());
        // Saves the block above the player's current position as the return point, plus the source
        // core's dimension and position so departures can close or release that core.
        savedData.setPlayerReturn(player.getUUID(), player.level(), player.blockPosition().above(), core.getLevel(), core.getBlockPos(), record.id());
        // The player faces the structure's centre. On the centre column they face away from the
        // nearest return portal instead, and otherwise the current yaw is kept.
        teleport(player, targetLevel, spawnPos, spawnYaw(targetLevel, spawnPos, record, player.getYRot()), 0.0F);
        return true;
    }

    /**
     * instanceId may be negative, in which case the instance from the saved return target is used.
     * Returns true whenever the server is present, even when no return target was saved.
     */
    public static boolean exit(ServerPlayer player, int instanceId) {
        MinecraftServer server = player.server;
        if (server == null) {
            return false;
        }

        DenInstanceSavedData.ReturnTarget target = DenInstanceSavedData.get(server).consumePlayerReturn(player.getUUID());
        // With no saved target the player is sent to the overworld shared spawn and no departure
        // is processed.
        if (target == null) {
            teleport(player, server.overworld(), server.overworld().getSharedSpawnPos());
            return true;
        }

        // The stored dimension id is parsed back into a level key. A dimension that is not loaded
        // falls back to the overworld, but the saved position is still used there.
        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(target.dimensionId()));
        ServerLevel level = server.getLevel(levelKey);
        if (level == null) {
            level = server.overworld();
        }
        teleport(player, level, target.pos());

        // ejectActivePlayers passes a real id, which wins here. A caller passing -1 uses
        // target.instanceId(), and if that is negative too, no departure is handled.
        int closeInstanceId = instanceId >= 0 ? instanceId : target.instanceId();
        if (closeInstanceId >= 0) {
            handlePlayerDeparture(server, player.getUUID(), closeInstanceId, target.sourceDimensionId(), target.sourceCorePos(), true);
        }

        return true;
    }

    /**
     * Acts only for players in a den dimension who have a saved target. Moves them to that point
     * and runs the departure so the instance can close.
     */
    public static void handleDisconnect(ServerPlayer player) {
        MinecraftServer server = player.server;
        if (server == null || !NestsDensDimensions.isDenDimension(player.level())) {
            return;
        }

        DenInstanceSavedData.ReturnTarget target = DenInstanceSavedData.get(server).consumePlayerReturn(player.getUUID());
        if (target == null) {
            return;
        }

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(target.dimensionId()));
        ServerLevel level = server.getLevel(levelKey);
        if (level == null) {
            level = server.overworld();
        }

        teleport(player, level, target.pos());
        handlePlayerDeparture(server, player.getUUID(), target.instanceId(), target.sourceDimensionId(), target.sourceCorePos(), true);
    }

    /**
     * Used for players with no online entity: only the saved data is updated, with no teleport.
     */
    public static void handleOfflinePlayer(MinecraftServer server, UUID playerId) {
        DenInstanceSavedData.ReturnTarget target = DenInstanceSavedData.get(server).consumePlayerReturn(playerId);
        if (target == null) {
            return;
        }
        handlePlayerDeparture(server, playerId, target.instanceId(), target.sourceDimensionId(), target.sourceCorePos(), true);
    }

    /**
     * The dimension check is the reverse of handleDisconnect's. This acts only once the player is
     * already outside every den dimension, and it runs the departure without teleporting.
     */
    public static void handleExternalDeparture(ServerPlayer player) {
        MinecraftServer server = player.server;
        if (server == null || NestsDensDimensions.isDenDimension(player.level())) {
            return;
        }

        DenInstanceSavedData.ReturnTarget target = DenInstanceSavedData.get(server).consumePlayerReturn(player.getUUID());
        if (target == null) {
            return;
        }

        handlePlayerDeparture(server, player.getUUID(), target.instanceId(), target.sourceDimensionId(), target.sourceCorePos(), true);
    }

    /**
     * A player who joins while standing in a den dimension is sent to their saved return point, or
     * to the overworld shared spawn when none is saved.
     */
    public static void handleJoin(ServerPlayer player) {
        if (!NestsDensDimensions.isDenDimension(player.level())) {
            return;
        }

        MinecraftServer server = player.server;
        if (server == null) {
            return;
        }

        DenInstanceSavedData.ReturnTarget target = DenInstanceSavedData.get(server).consumePlayerReturn(player.getUUID());
        if (target == null) {
            teleport(player, server.overworld(), server.overworld().getSharedSpawnPos());
            return;
        }

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(target.dimensionId()));
        ServerLevel level = server.getLevel(levelKey);
        if (level == null) {
            level = server.overworld();
        }

        teleport(player, level, target.pos());
        handlePlayerDeparture(server, player.getUUID(), target.instanceId(), target.sourceDimensionId(), target.sourceCorePos(), true);
    }

    /**
     * Same flow as handleJoin, but it reports true when the player was moved. It reports false
     * when the server is null or the player is outside a den dimension.
     */
    public static boolean emergencyExit(ServerPlayer player) {
        MinecraftServer server = player.server;
        if (server == null || !NestsDensDimensions.isDenDimension(player.level())) {
            return false;
        }

        DenInstanceSavedData.ReturnTarget target = DenInstanceSavedData.get(server).consumePlayerReturn(player.getUUID());
        if (target == null) {
            teleport(player, server.overworld(), server.overworld().getSharedSpawnPos());
            return true;
        }

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(target.dimensionId()));
        ServerLevel level = server.getLevel(levelKey);
        if (level == null) {
            level = server.overworld();
        }

        teleport(player, level, target.pos());
        handlePlayerDeparture(server, player.getUUID(), target.instanceId(), target.sourceDimensionId(), target.sourceCorePos(), true);
        return true;
    }

    /**
     * Each player listed as active leaves: online ones through exit with this instance id, offline
     * ones through handleOfflinePlayer. An unknown id does nothing.
     */
    public static void ejectActivePlayers(MinecraftServer server, int instanceId) {
        DenInstanceSavedData.InstanceRecord record = DenInstanceSavedData.get(server).getInstance(instanceId);
        if (record == null) {
            return;
        }

        // Copied first because each exit or offline handling removes that player from the
        // instance, which could otherwise change the collection being iterated.
        List<UUID> activePlayers = new ArrayList<>(record.activePlayers());
        for (UUID playerId : activePlayers) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                exit(player, instanceId);
            } else {
                handleOfflinePlayer(server, playerId);
            }
        }
    }

    /**
     * Builds the instance once and stores its spawn and cleanup box; on later calls it only
     * reconfigures nests. Spawn choice, in order: beside a return portal, above the first nest
     * found, the first safe floor in the box, then a point above the box.
     */
    private static void initialiseInstance(
            ServerLevel level,
            DenInstanceSavedData savedData,
            DenInstanceSavedData.InstanceRecord record,
            ServerPlayer enteringPlayer,
            Level sourceLevel,
            BlockPos sourceCorePos,
            boolean forceEndangeredNest
    ) {
        // The initialised flag set through markInitialised at the end stops the structure being
        // built twice in the same place.
        if (record.initialised()) {
            refreshExistingDenNests(level, record, sourceLevel, sourceCorePos);
            return;
        }

        // Defaults kept when nothing better is found: a two-block box at the origin and a spawn
        // one block above it.
        BlockPos spawnPos = record.origin().above();
        BlockPos cleanupMin = record.origin();
        BlockPos cleanupMax = record.origin().above();
        BlockPos nestPos = null;
        boolean foundReturnPortal = false;

        // A null box, from a missing pool, failed generation or an all-air scan, selects the
        // single-template path below.
        BoundingBox jigsawBox = placeJigsawInstance(level, record);
        if (jigsawBox != null) {
            cleanupMin = new BlockPos(jigsawBox.minX(), jigsawBox.minY(), jigsawBox.minZ());
            cleanupMax = new BlockPos(jigsawBox.maxX(), jigsawBox.maxY(), jigsawBox.maxZ());
            // Placeholders are swapped first so crying obsidian becomes portal cores before
            // createReturnPortalsFromFrames looks for core block entities. The nest and portal
            // scan below then sees the nests and return portals just created.
            applyStructurePlaceholders(level, cleanupMin, cleanupMax, record, forceEndangeredNest);
            // Suspicious sand and gravel left by the structure get their loot tables here.
            initialiseBrushableLoot(level, cleanupMin, cleanupMax);
            createReturnPortalsFromFrames(level, record, cleanupMin, cleanupMax);
            logPlacedStructureContents(level, record, cleanupMin, cleanupMax);

            // Every den nest in the box is configured with the record's habitat, form and size and
            // the final cleanup box, and initialiseGuardian is called with the entering player.
            // Only the first nest found is kept as nestPos for the spawn choice.
            for (BlockPos pos : BlockPos.betweenClosed(
                    jigsawBox.minX(),
                    jigsawBox.minY(),
                    jigsawBox.minZ(),
                    jigsawBox.maxX(),
                    jigsawBox.maxY(),
                    jigsawBox.maxZ()
            )) {
                if (level.getBlockEntity(pos) instanceof DenNestBlockEntity denNest) {
                    denNest.configure(record.habitat(), record.form(), record.size(), cleanupMin, cleanupMax, sourceLevel, sourceCorePos);
                    denNest.initialiseGuardian(enteringPlayer);
                    if (nestPos == null) {
                        nestPos = pos.immutable();
                    }
                } else if (level.getBlockEntity(pos) instanceof DenPortalBlockEntity portal
                        && level.getBlockState(pos).is(NestsDensBlocks.DEN_RETURN_PORTAL)) {
                    // The portal is bound to this record's id, and finding one makes the spawn be
                    // taken beside a return portal.
                    portal.configureReturnPortal(record.id());
                    foundReturnPortal = true;
                }
            }
        } else {
            // get returns empty when the template id is not loaded, which leads to the fallback
            // room.
            Optional<StructureTemplate> optionalTemplate = level.getStructureManager().get(record.templateId());
            if (optionalTemplate.isPresent()) {
                StructureTemplate template = optionalTemplate.get();
                // Entities stored in the template are placed too, since ignoreEntities is false.
                StructurePlaceSettings settings = new StructurePlaceSettings()
                        .setMirror(Mirror.NONE)
                        .setRotation(Rotation.NONE)
                        .setIgnoreEntities(false)
                        .setKnownShape(false);
                // The template is placed at the origin with no rotation or mirror, so its box starts
                // at the origin.
                template.placeInWorld(level, record.origin(), record.origin(), settings, level.random, Block.UPDATE_ALL);
                BoundingBox box = template.getBoundingBox(settings, record.origin());
                cleanupMin = new BlockPos(box.minX(), box.minY(), box.minZ());
                cleanupMax = new BlockPos(box.maxX(), box.maxY(), box.maxZ());
                applyStructurePlaceholders(level, cleanupMin, cleanupMax, record, forceEndangeredNest);
                initialiseBrushableLoot(level, cleanupMin, cleanupMax);
                createReturnPortalsFromFrames(level, record, cleanupMin, cleanupMax);
                logPlacedStructureContents(level, record, cleanupMin, cleanupMax);

                // The same nest and portal pass as the jigsaw path, over the template's own
                // bounding box.
                for (BlockPos pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
                    if (level.getBlockEntity(pos) instanceof DenNestBlockEntity denNest) {
                        denNest.configure(record.habitat(), record.form(), record.size(), cleanupMin, cleanupMax, sourceLevel, sourceCorePos);
                        denNest.initialiseGuardian(enteringPlayer);
                        if (nestPos == null) {
                            nestPos = pos.immutable();
                        }
                    } else if (level.getBlockEntity(pos) instanceof DenPortalBlockEntity portal
                            && level.getBlockState(pos).is(NestsDensBlocks.DEN_RETURN_PORTAL)) {
                        portal.configureReturnPortal(record.id());
                        foundReturnPortal = true;
                    }
                }
            } else {
                NestsAndDens.LOGGER.warn(
                        "Structure template {} was missing for den instance {}. Building fallback instance instead.",
                        record.templateId(),
                        record.id()
                );
                // Fallback room: a 9x9 stone floor at origin.y with two air layers above it. The
                // nest sits at origin+1, and the spawn and cleanup box below are set to match that
                // layout. Its return portal counts as found, so the spawn is then taken beside it
                // as for a placed structure, and the spawn platform leaves the nest alone.
                buildFallbackInstance(level, record, enteringPlayer, sourceLevel, sourceCorePos, forceEndangeredNest);
                foundReturnPortal = true;
                spawnPos = record.origin().offset(2, 1, 1);
                cleanupMin = record.origin().offset(-4, 0, -4);
                cleanupMax = record.origin().offset(4, 2, 4);
            }
        }

        // If a portal exists but none of its sides is safe, the default spawn at origin+1 is kept.
        if (foundReturnPortal) {
            BlockPos returnPortalSpawn = findReturnPortalSpawn(level, cleanupMin, cleanupMax);
            if (returnPortalSpawn != null) {
                spawnPos = returnPortalSpawn;
            }
        } else if (nestPos != null) {
            spawnPos = nestPos.above();
        } else {
            BlockPos derivedSpawn = findSafeSpawnInBounds(level, cleanupMin, cleanupMax);
            if (derivedSpawn != null) {
                spawnPos = derivedSpawn;
            } else {
                // Example: a box from (0,64,0) to (10,80,6) gives the spawn (5,82,3). The platform
                // step below then lays stone under it.
                spawnPos = new BlockPos((cleanupMin.getX() + cleanupMax.getX()) / 2, cleanupMax.getY() + 2, (cleanupMin.getZ() + cleanupMax.getZ()) / 2);
                NestsAndDens.LOGGER.warn(
                        "Den instance {} had no return portal, no den nest marker, and no safe floor inside bounds. Falling back to elevated spawn {} above the structure bounds.",
                        record.id(),
                        spawnPos
                );
            }
        }

        // Runs for every spawn choice, laying a 3x3 floor under the spawn and clearing two layers
        // above it.
        ensureSafeSpawnPlatform(level, spawnPos);

        // Runs after the platform, so the new stone can serve as floor for the portal's placement
        // check.
        if (!foundReturnPortal) {
            placeMissingReturnPortalNearSpawn(level, record.id(), spawnPos);
        }

        // The stored box bounds later spawn checks, nest refreshes, the check for players still
        // inside, and clearArea.
        savedData.markInitialised(record.id(), spawnPos, cleanupMin, cleanupMax);
    }

    /**
     * Re-derives the spawn for a built instance in the same order as initialiseInstance when the
     * saved one is not safe.
     */
    private static BlockPos prepareSpawn(ServerLevel level, DenInstanceSavedData savedData, DenInstanceSavedData.InstanceRecord record) {
        BlockPos spawnPos = record.spawnPos();
        if (!isSafeSpawnPosition(level, spawnPos)) {
            BlockPos returnPortalSpawn = findReturnPortalSpawn(level, record.cleanupMin(), record.cleanupMax());
            if (returnPortalSpawn != null) {
                spawnPos = returnPortalSpawn;
            } else {
                BlockPos safeSpawn = findSafeSpawnInBounds(level, record.cleanupMin(), record.cleanupMax());
                if (safeSpawn != null) {
                    spawnPos = safeSpawn;
                } else {
                    spawnPos = new BlockPos((record.cleanupMin().getX() + record.cleanupMax().getX()) / 2, record.cleanupMax().getY() + 2, (record.cleanupMin().getZ() + record.cleanupMax().getZ()) / 2);
                }
            }
        }

        ensureSafeSpawnPlatform(level, spawnPos);

        // markInitialised is reused only to store a changed spawn with the existing box; nothing
        // is written when the spawn is unchanged.
        if (!spawnPos.equals(record.spawnPos())) {
            savedData.markInitialised(record.id(), spawnPos, record.cleanupMin(), record.cleanupMax());
        }

        return spawnPos;
    }

    /**
     * Places one portal at the first horizontal neighbour that passes canPlaceSingleReturnPortal;
     * if none passes, no portal is placed.
     */
    private static void placeMissingReturnPortalNearSpawn(ServerLevel level, int instanceId, BlockPos spawnPos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos portalPos = spawnPos.relative(direction);
            if (!canPlaceSingleReturnPortal(level, portalPos)) {
                continue;
            }

            placeSingleReturnPortal(level, instanceId, portalPos);
            return;
        }
    }

    /**
     * Needs a sturdy top face below that is not part of a portal, plus air or replaceable blocks
     * at the portal spot and the block above it.
     */
    private static boolean canPlaceSingleReturnPortal(ServerLevel level, BlockPos portalPos) {
        BlockPos floorPos = portalPos.below();
        BlockState floorState = level.getBlockState(floorPos);
        BlockState portalState = level.getBlockState(portalPos);
        BlockState headState = level.getBlockState(portalPos.above());
        return floorState.isFaceSturdy(level, floorPos, Direction.UP)
                && !isReturnPortalStructure(floorState)
                && (portalState.isAir() || portalState.canBeReplaced())
                && (headState.isAir() || headState.canBeReplaced());
    }

    /**
     * The portal is only bound to the instance if the placed block created a DenPortalBlockEntity.
     */
    private static void placeSingleReturnPortal(ServerLevel level, int instanceId, BlockPos portalPos) {
        level.setBlock(portalPos, NestsDensBlocks.DEN_RETURN_PORTAL.defaultBlockState(), Block.UPDATE_ALL);
        if (level.getBlockEntity(portalPos) instanceof DenPortalBlockEntity returnPortal) {
            returnPortal.configureReturnPortal(instanceId);
        }
    }

    /**
     * Covers the 3x3 columns centred on the spawn: the floor at spawn-1, then the body and head
     * levels. Portal blocks, frames and cores are never overwritten, so a spawn beside a portal
     * keeps the portal intact.
     */
    private static void ensureSafeSpawnPlatform(ServerLevel level, BlockPos spawnPos) {
        BlockPos centre = spawnPos.below();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos floorPos = centre.offset(x, 0, z);
                BlockState floorState = level.getBlockState(floorPos);
                // Air or a replaceable floor becomes stone; a solid but non-sturdy block such as a
                // slab is left as it is.
                if (floorState.isAir() || (floorState.canBeReplaced() && !isReturnPortalStructure(floorState))) {
                    level.setBlock(floorPos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                }
                BlockPos headPos = floorPos.above();
                BlockState headState = level.getBlockState(headPos);
                // Non-replaceable blocks at body height are cleared; replaceable ones such as
                // grass stay, since players can stand in them.
                if (!isReturnPortalStructure(headState) && !headState.canBeReplaced()) {
                    level.setBlock(headPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
                BlockPos upperPos = headPos.above();
                BlockState upperState = level.getBlockState(upperPos);
                if (!isReturnPortalStructure(upperState) && !upperState.canBeReplaced()) {
                    level.setBlock(upperPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * Checks the two sides facing out of each portal's plane and returns the safe one horizontally
     * nearest the box centre. Returns null if there is no portal or no safe side, and ties keep
     * the first candidate found.
     */
    private static BlockPos findReturnPortalSpawn(ServerLevel level, BlockPos min, BlockPos max) {
        List<BlockPos> portalPositions = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (level.getBlockState(pos).is(NestsDensBlocks.DEN_RETURN_PORTAL)) {
                portalPositions.add(pos.immutable());
            }
        }

        // Integer division: min x -4 and max x 4 give 0; min x 0 and max x 5 give 2.
        BlockPos centre = new BlockPos((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2, (min.getZ() + max.getZ()) / 2);
        BlockPos bestSpawn = null;
        long bestDistance = Long.MAX_VALUE;

        for (BlockPos portalPos : portalPositions) {
            BlockState portalState = level.getBlockState(portalPos);
            // A portal without a horizontal axis property is treated as lying along X.
            Direction.Axis axis = portalState.hasProperty(BlockStateProperties.HORIZONTAL_AXIS)
                    ? portalState.getValue(BlockStateProperties.HORIZONTAL_AXIS)
                    : Direction.Axis.X;
            // A portal along X is entered from the north or south, and one along Z from the west
            // or east, so only those sides are candidates.
            Direction[] candidateDirections = axis == Direction.Axis.X
                    ? new Direction[]{Direction.NORTH, Direction.SOUTH}
                    : new Direction[]{Direction.WEST, Direction.EAST};

            for (Direction direction : candidateDirections) {
                BlockPos candidate = portalPos.relative(direction);
                if (!isSafeSpawnPosition(level, candidate)) {
                    continue;
                }

                // Only horizontal distance counts, so height differences between candidates do not
                // affect the choice.
                long distance = horizontalDistanceSqr(candidate, centre);
                if (distance < bestDistance) {
                    bestSpawn = candidate.immutable();
                    bestDistance = distance;
                }
            }
        }

        return bestSpawn;
    }

    private static float spawnYaw(ServerLevel level, BlockPos spawnPos, DenInstanceSavedData.InstanceRecord record, float fallbackYaw) {
        // The centre is set at the spawn's height, so only X and Z decide whether the player is on
        // the centre column.
        BlockPos centre = new BlockPos((record.cleanupMin().getX() + record.cleanupMax().getX()) / 2, spawnPos.getY(), (record.cleanupMin().getZ() + record.cleanupMax().getZ()) / 2);
        if (!sameHorizontalPosition(spawnPos, centre)) {
            return yawFromVector(centre.getX() + 0.5 - (spawnPos.getX() + 0.5), centre.getZ() + 0.5 - (spawnPos.getZ() + 0.5), fallbackYaw);
        }

        // The vector runs from portal to spawn, so the player looks away from the portal. Example:
        // spawn (2,y,1) and portal (2,y,0) give (0,1), facing south.
        BlockPos nearestPortal = findNearestReturnPortal(level, spawnPos, record.cleanupMin(), record.cleanupMax());
        if (nearestPortal != null && !sameHorizontalPosition(spawnPos, nearestPortal)) {
            return yawFromVector(spawnPos.getX() - nearestPortal.getX(), spawnPos.getZ() - nearestPortal.getZ(), fallbackYaw);
        }

        return fallbackYaw;
    }

    /**
     * Keeps the portal with the smallest horizontal squared distance to the spawn, or null if the
     * box has none.
     */
    private static BlockPos findNearestReturnPortal(ServerLevel level, BlockPos spawnPos, BlockPos min, BlockPos max) {
        BlockPos nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!level.getBlockState(pos).is(NestsDensBlocks.DEN_RETURN_PORTAL)) {
                continue;
            }

            long distance = horizontalDistanceSqr(spawnPos, pos);
            if (distance < nearestDistance) {
                nearest = pos.immutable();
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    private static boolean sameHorizontalPosition(BlockPos first, BlockPos second) {
        return first.getX() == second.getX() && first.getZ() == second.getZ();
    }

    /**
     * Computed in long so squaring large coordinate differences cannot overflow int.
     */
    private static long horizontalDistanceSqr(BlockPos first, BlockPos second) {
        long dx = first.getX() - second.getX();
        long dz = first.getZ() - second.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Turns a horizontal vector into Minecraft yaw, where 0 faces +Z (south) and -90 faces +X
     * (east). Example: (1,0) gives atan2(0,1)=0 degrees minus 90, so -90 and east; (0,1) gives 90
     * minus 90, so 0 and south.
     */
    private static float yawFromVector(double x, double z, float fallbackYaw) {
        // A near-zero vector has no direction, so the fallback yaw is used.
        if (Math.abs(x) < 0.0001D && Math.abs(z) < 0.0001D) {
            return fallbackYaw;
        }

        return (float) (Math.toDegrees(Math.atan2(z, x)) - 90.0D);
    }
    /**
     * The floor may be air or replaceable, not only sturdy, because each caller then runs
     * ensureSafeSpawnPlatform, which lays stone there.
     */
    private static boolean isSafeSpawnPosition(ServerLevel level, BlockPos spawnPos) {
        BlockPos floorPos = spawnPos.below();
        BlockState floorState = level.getBlockState(floorPos);
        BlockState bodyState = level.getBlockState(spawnPos);
        BlockState headState = level.getBlockState(spawnPos.above());
        return !isReturnPortalStructure(floorState)
                && (floorState.isFaceSturdy(level, floorPos, Direction.UP) || floorState.isAir() || floorState.canBeReplaced())
                && !isReturnPortalStructure(bodyState)
                && bodyState.canBeReplaced()
                && !isReturnPortalStructure(headState)
                && headState.canBeReplaced();
    }

    /**
     * Return portals, frames and cores form one group that spawn and platform code must not place
     * a player in or overwrite.
     */
    private static boolean isReturnPortalStructure(BlockState state) {
        return state.is(NestsDensBlocks.DEN_RETURN_PORTAL)
                || state.is(NestsDensBlocks.DEN_PORTAL_FRAME)
                || state.is(NestsDensBlocks.DEN_PORTAL_CORE);
    }

    /**
     * On re-entry, reapplies the record's settings and box to every den nest and points them at
     * the core used this time. initialiseGuardian is not called again.
     */
    private static void refreshExistingDenNests(
            ServerLevel level,
            DenInstanceSavedData.InstanceRecord record,
            Level sourceLevel,
            BlockPos sourceCorePos
    ) {
        for (BlockPos pos : BlockPos.betweenClosed(record.cleanupMin(), record.cleanupMax())) {
            if (level.getBlockEntity(pos) instanceof DenNestBlockEntity denNest) {
                denNest.configure(record.habitat(), record.form(), record.size(), record.cleanupMin(), record.cleanupMax(), sourceLevel, sourceCorePos);
            }
        }
    }

    /**
     * Logs up to five den nest positions after placement. It warns with up to five positions if
     * netherite remains, since netherite is the marker applyStructurePlaceholders turns into nest
     * footprints.
     */
    private static void logPlacedStructureContents(ServerLevel level, DenInstanceSavedData.InstanceRecord record, BlockPos min, BlockPos max) {
        List<BlockPos> denNestPositions = new ArrayList<>();
        List<BlockPos> rawNetheritePositions = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(pos);
            if (state.is(NestsDensBlocks.DEN_NEST)) {
                // At most 5 positions are kept for each log line.
                if (denNestPositions.size() < 5) {
                    denNestPositions.add(pos.immutable());
                }
            }
            if (state.is(Blocks.NETHERITE_BLOCK)) {
                if (rawNetheritePositions.size() < 5) {
                    rawNetheritePositions.add(pos.immutable());
                }
            }
        }

        if (!denNestPositions.isEmpty()) {
            NestsAndDens.LOGGER.info(
                    "Den instance {} den nest positions: {}",
                    record.id(),
                    denNestPositions
            );
        }

        if (!rawNetheritePositions.isEmpty()) {
            NestsAndDens.LOGGER.warn(
                    "Den instance {} still has raw netherite markers at: {}",
                    record.id(),
                    rawNetheritePositions
            );
        }
    }

    /**
     * For each portal core block entity in the box, finds the frame around it with DenPortalShape
     * and activates a return portal bound to this record. Cores without a valid frame are logged
     * and skipped.
     */
    private static void createReturnPortalsFromFrames(ServerLevel level, DenInstanceSavedData.InstanceRecord record, BlockPos min, BlockPos max) {
        int createdFrames = 0;
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!(level.getBlockEntity(pos) instanceof DenPortalCoreBlockEntity)) {
                continue;
            }

            Optional<DenPortalShape> shape = DenPortalShape.findAround(level, pos);
            if (shape.isEmpty()) {
                NestsAndDens.LOGGER.warn(
                        "Den instance {} found portal core at {} but no valid frame around it.",
                        record.id(),
                        pos
                );
                continue;
            }

            shape.get().activateReturnPortal(level, record.id());
            createdFrames++;
        }

        // Only an info message, because initialiseInstance places a return portal near the spawn
        // when the scan finds none.
        if (createdFrames == 0) {
            NestsAndDens.LOGGER.info(
                    "Den instance {} did not contain any portal cores to convert into return portals.",
                    record.id()
            );
        }
    }

    /**
     * Searches squares of growing radius around the box centre, top down in each column, for a
     * sturdy floor with two replaceable blocks above it. Returns the spot above that floor, or
     * null. Each radius rescans the inner cells, so cells nearer the centre are tried first.
     */
    private static BlockPos findSafeSpawnInBounds(ServerLevel level, BlockPos min, BlockPos max) {
        int centreX = (min.getX() + max.getX()) / 2;
        int centreZ = (min.getZ() + max.getZ()) / 2;

        // Example: X from 0 to 10 and Z from 0 to 6 give centre (5,3) and radii 0 to 10; the inner
        // loops clamp to the box.
        for (int radius = 0; radius <= Math.max(max.getX() - min.getX(), max.getZ() - min.getZ()); radius++) {
            for (int x = Math.max(min.getX(), centreX - radius); x <= Math.min(max.getX(), centreX + radius); x++) {
                for (int z = Math.max(min.getZ(), centreZ - radius); z <= Math.min(max.getZ(), centreZ + radius); z++) {
                    // Scanning from the top means the highest standable floor in a column wins, so
                    // upper floors or roofs are chosen over lower rooms.
                    for (int y = max.getY(); y >= min.getY(); y--) {
                        BlockPos floorPos = new BlockPos(x, y, z);
                        BlockState floorState = level.getBlockState(floorPos);
                        if (!floorState.isFaceSturdy(level, floorPos, Direction.UP)) {
                            continue;
                        }

                        BlockPos spawnPos = floorPos.above();
                        BlockPos headPos = spawnPos.above();
                        if (!level.getBlockState(spawnPos).canBeReplaced() || !level.getBlockState(headPos).canBeReplaced()) {
                            continue;
                        }

                        return spawnPos;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Fills a 9x9 area at the origin with a stone floor and two layers of air, places and
     * configures a nest on the centre of that floor, and adds a return portal.
     */
    private static void buildFallbackInstance(
            ServerLevel level,
            DenInstanceSavedData.InstanceRecord record,
            ServerPlayer enteringPlayer,
            Level sourceLevel,
            BlockPos sourceCorePos,
            boolean forceEndangeredNest
    ) {
        BlockPos origin = record.origin();
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlock(origin.offset(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(origin.offset(x, 1, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(origin.offset(x, 2, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // Uses the same fossilised, endangered or normal roll as nest markers in placed
        // structures.
        placeDenNestFootprint(level, origin.above(), record, forceEndangeredNest);

        // The nest is configured only if a DenNestBlockEntity ends up exactly at origin+1.
        if (level.getBlockEntity(origin.above()) instanceof DenNestBlockEntity denNest) {
            denNest.configure(record.habitat(), record.form(), record.size(), origin.offset(-4, 0, -4), origin.offset(4, 2, 4), sourceLevel, sourceCorePos);
            denNest.initialiseGuardian(enteringPlayer);
        }

        // The return portal sits two blocks east of the nest on the room floor; the spawn is
        // taken beside it, at offset (2,1,-1) or (2,1,1).
        BlockPos returnPortalPos = origin.offset(2, 1, 0);
        level.setBlock(returnPortalPos, NestsDensBlocks.DEN_RETURN_PORTAL.defaultBlockState(), Block.UPDATE_ALL);
        if (level.getBlockEntity(returnPortalPos) instanceof DenPortalBlockEntity returnPortal) {
            returnPortal.configureReturnPortal(record.id());
        }
    }

    /**
     * A null result means the den dimension is not loaded, and enter then refuses entry.
     */
    private static ServerLevel resolveTargetLevel(MinecraftServer server) {
        return NestsDensDimensions.getDenLevel(server);
    }

    /**
     * Returns null when the habitat's pool is not registered or generation fails, logging a
     * warning in both cases.
     */
    private static BoundingBox placeJigsawInstance(ServerLevel level, DenInstanceSavedData.InstanceRecord record) {
        ResourceLocation poolId = jigsawStartPool(record.habitat());
        ResourceKey<StructureTemplatePool> poolKey = ResourceKey.create(Registries.TEMPLATE_POOL, poolId);
        Optional<Holder.Reference<StructureTemplatePool>> pool = level.registryAccess()
                .registryOrThrow(Registries.TEMPLATE_POOL)
                .getHolder(poolKey);
        if (pool.isEmpty()) {
            NestsAndDens.LOGGER.warn(
                    "Den instance {} could not find jigsaw start pool {}. Falling back to single template placement.",
                    record.id(),
                    poolId
            );
            return null;
        }

        boolean placed = JigsawPlacement.generateJigsaw(
                level,
                pool.get(),
                EMPTY_JIGSAW_TARGET,
                JIGSAW_MAX_DEPTH,
                record.origin(),
                false
        );
        if (!placed) {
            NestsAndDens.LOGGER.warn(
                    "Den instance {} failed to generate jigsaw pool {}. Falling back to single template placement.",
                    record.id(),
                    poolId
            );
            return null;
        }

        // The bounds come from scanning for non-air blocks rather than from the pieces, so any
        // non-air block in the scan cube widens the box.
        return findPlacedBounds(level, record.origin());
    }

    /**
     * Example: a habitat serialized as <name> gives JIGSAW_POOL_NAMESPACE:<name>_den_start.
     */
    private static ResourceLocation jigsawStartPool(DenHabitat habitat) {
        String habitatName = habitat.getSerializedName();
        return ResourceLocation.fromNamespaceAndPath(JIGSAW_POOL_NAMESPACE, habitatName + "_den_start");
    }

    /**
     * Returns the tightest box holding every non-air block in the cube, or null when the cube is
     * all air. Blocks beyond 96 sideways or 48 vertically are not counted, so they fall outside
     * the cleanup box.
     */
    private static BoundingBox findPlacedBounds(ServerLevel level, BlockPos origin) {
        BlockPos min = origin.offset(-JIGSAW_SCAN_RADIUS, -JIGSAW_SCAN_HEIGHT, -JIGSAW_SCAN_RADIUS);
        BlockPos max = origin.offset(JIGSAW_SCAN_RADIUS, JIGSAW_SCAN_HEIGHT, JIGSAW_SCAN_RADIUS);
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (level.getBlockState(pos).isAir()) {
                continue;
            }

            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }

        // minX still at its start value means no non-air block was seen.
        if (minX == Integer.MAX_VALUE) {
            return null;
        }

        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * A custom template id is kept. For the default or a portal-frame id, the first loaded habitat
     * template is used: for LARGE <habitat>_den_01, then _den_medium_01, then _den_01 again; for
     * other sizes _den_medium_01, then _den_01. If none is loaded the configured id is returned.
     */
    private static ResourceLocation resolveTemplateId(ServerLevel level, DenHabitat habitat, DenSize size, ResourceLocation configuredTemplateId) {
        if (!DEFAULT_TEMPLATE.equals(configuredTemplateId) && !isPortalFrameTemplate(configuredTemplateId)) {
            return configuredTemplateId;
        }

        List<ResourceLocation> candidates = new ArrayList<>();
        String habitatName = habitat.getSerializedName();
        if (size == DenSize.LARGE) {
            candidates.add(ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", habitatName + "_den_01"));
        }
        candidates.add(ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", habitatName + "_den_medium_01"));
        candidates.add(ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", habitatName + "_den_01"));

        for (ResourceLocation candidate : candidates) {
            if (level.getStructureManager().get(candidate).isPresent()) {
                return candidate;
            }
        }

        return configuredTemplateId;
    }

    /**
     * Such ids are treated like DEFAULT_TEMPLATE and replaced by a habitat template when one is
     * loaded.
     */
    private static boolean isPortalFrameTemplate(ResourceLocation templateId) {
        return "cobblemonnestsdens".equals(templateId.getNamespace()) && templateId.getPath().startsWith("den_portal");
    }

    // Vanilla marker blocks in the structure are swapped for the den blocks they stand for.
    private static void applyStructurePlaceholders(ServerLevel level, BlockPos min, BlockPos max, DenInstanceSavedData.InstanceRecord record, boolean forceEndangeredNest) {
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = level.getBlockState(pos);
            if (state.is(Blocks.OBSIDIAN)) {
                level.setBlock(pos, NestsDensBlocks.DEN_PORTAL_FRAME.defaultBlockState(), Block.UPDATE_ALL);
            } else if (state.is(Blocks.CRYING_OBSIDIAN)) {
                level.setBlock(pos, NestsDensBlocks.DEN_PORTAL_CORE.defaultBlockState(), Block.UPDATE_ALL);
            } else if (state.is(Blocks.NETHERITE_BLOCK)) {
                // Netherite marks a den nest; placeDenNestFootprint chooses its kind.
                placeDenNestFootprint(level, pos, record, forceEndangeredNest);
            } else if (state.is(Blocks.EMERALD_BLOCK)) {
                // Emerald becomes a nest structure block in the habitat's variant, set not
                // waterlogged.
                level.setBlock(pos, NestsDensBlocks.NEST_STRUCTURE.defaultBlockState()
                        .setValue(NestStructureBlock.VARIANT, record.habitat().toNestVariant())
                        .setValue(NestStructureBlock.WATERLOGGED, false), Block.UPDATE_ALL);
            } else if (state.is(Blocks.LAPIS_BLOCK)) {
                // Each lapis block rolls its own ore.
                level.setBlock(pos, pickRandomOre(level).defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Gives each suspicious sand or gravel block in the box a loot table and seed; other brushable
     * blocks are left unchanged.
     */
    private static void initialiseBrushableLoot(ServerLevel level, BlockPos min, BlockPos max) {
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (!(level.getBlockEntity(pos) instanceof BrushableBlockEntity brushableBlockEntity)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            ResourceKey<LootTable> lootTable = null;
            if (state.is(Blocks.SUSPICIOUS_SAND)) {
                lootTable = pickSuspiciousSandLoot(level);
            } else if (state.is(Blocks.SUSPICIOUS_GRAVEL)) {
                lootTable = pickSuspiciousGravelLoot(level);
            }

            if (lootTable != null) {
                // Each block gets its own seed from the level random, so two blocks with the same
                // table can yield different items.
                brushableBlockEntity.setLootTable(lootTable, level.random.nextLong());
            }
        }
    }

    private static ResourceKey<LootTable> pickSuspiciousSandLoot(ServerLevel level) {
        if (shouldUseCobblemonArchaeologyLoot(level)) {
            return pickCobblemonSuspiciousSandLoot(level);
        }

        // Sand that misses the 1/4 roll uses the vanilla desert pyramid archaeology table.
        return BuiltInLootTables.DESERT_PYRAMID_ARCHAEOLOGY;
    }

    private static ResourceKey<LootTable> pickSuspiciousGravelLoot(ServerLevel level) {
        if (shouldUseCobblemonArchaeologyLoot(level)) {
            return pickCobblemonSuspiciousGravelLoot(level);
        }

        // Gravel that misses the 1/4 roll uses the vanilla trail ruins common table.
        return BuiltInLootTables.TRAIL_RUINS_ARCHAEOLOGY_COMMON;
    }

    private static boolean shouldUseCobblemonArchaeologyLoot(ServerLevel level) {
        return level.random.nextInt(COBBLEMON_ARCHAEOLOGY_CHANCE) == 0;
    }

    /**
     * Over all sand: uncommon fossil table 1/16, common fossil table 3/16, desert pyramid table
     * 12/16.
     */
    private static ResourceKey<LootTable> pickCobblemonSuspiciousSandLoot(ServerLevel level) {
        if (level.random.nextInt(COBBLEMON_ARCHAEOLOGY_UNCOMMON_CHANCE) == 0) {
            return COBBLEMON_FOSSILS_UNCOMMON_PREHISTORIC_MOUND;
        }

        return COBBLEMON_FOSSILS_COMMON_PREHISTORIC_MOUND;
    }

    private static ResourceKey<LootTable> pickCobblemonSuspiciousGravelLoot(ServerLevel level) {
        // The rooted or crumbling choice is an even split rolled before rarity. Each uncommon
        // ruins table gets 1/32 of all gravel and each common one 3/32.
        boolean rooted = level.random.nextBoolean();
        if (level.random.nextInt(COBBLEMON_ARCHAEOLOGY_UNCOMMON_CHANCE) == 0) {
            return rooted
                    ? COBBLEMON_RUINS_UNCOMMON_ROOTED_ARCH
                    : COBBLEMON_RUINS_UNCOMMON_CRUMBLING_ARCH;
        }

        return rooted
                ? COBBLEMON_RUINS_COMMON_ROOTED_ARCH
                : COBBLEMON_RUINS_COMMON_CRUMBLING_ARCH;
    }

    /**
     * Picks uniformly from the blocks in the c:ores tag, looked up on each call.
     */
    private static Block pickRandomOre(ServerLevel level) {
        TagKey<Block> oreTag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));
        Optional<HolderSet.Named<Block>> taggedOres = level.registryAccess().lookupOrThrow(Registries.BLOCK).get(oreTag);
        List<Block> ores = new ArrayList<>();
        taggedOres.ifPresent(set -> set.forEach(holder -> ores.add(holder.value())));
        // An absent tag and an empty one both fall back to these eight vanilla ores.
        if (ores.isEmpty()) {
            ores.add(Blocks.COAL_ORE);
            ores.add(Blocks.IRON_ORE);
            ores.add(Blocks.COPPER_ORE);
            ores.add(Blocks.GOLD_ORE);
            ores.add(Blocks.REDSTONE_ORE);
            ores.add(Blocks.LAPIS_ORE);
            ores.add(Blocks.DIAMOND_ORE);
            ores.add(Blocks.EMERALD_ORE);
        }
        return ores.get(level.random.nextInt(ores.size()));
    }

    /**
     * forceEndangeredNest skips the fossil roll and always gives an endangered footprint. Example:
     * with fossilised 10 and endangered 50, a legendary den is 10% fossilised, 45% endangered and
     * 45% normal; other forms are 10% fossilised and 90% normal.
     */
    private static void placeDenNestFootprint(ServerLevel level, BlockPos pos, DenInstanceSavedData.InstanceRecord record, boolean forceEndangeredNest) {
        // nextInt(100) yields 0 to 99, so a config value of 0 never passes and 100 or more always
        // does.
        if (!forceEndangeredNest && level.random.nextInt(100) < NestsDensConfig.fossilisedNestChance()) {
            DenNestBlock.placeFossilisedFootprint(level, pos, record.habitat().toDenNestVariant(), record.size());
        } else if (forceEndangeredNest || (record.form() == DenForm.LEGENDARY && level.random.nextInt(100) < NestsDensConfig.endangeredNestChance())) {
            DenNestBlock.placeEndangeredFootprint(level, pos, record.habitat().toDenNestVariant(), record.size());
        } else {
            DenNestBlock.placeFootprint(level, pos, record.habitat().toDenNestVariant(), record.size());
        }
    }

    /**
     * Removes the player from the instance and closes the source core's entrance when
     * savedData.closeEntrance reports true. Once no players are listed and none stand in the box,
     * it clears the area, deletes the record and releases the source core. An unknown instance id
     * is ignored.
     */
    private static void handlePlayerDeparture(MinecraftServer server, UUID playerId, int instanceId, String sourceDimensionId, BlockPos sourceCorePos, boolean closesEntrance) {
        DenInstanceSavedData savedData = DenInstanceSavedData.get(server);
        DenInstanceSavedData.InstanceRecord record = savedData.getInstance(instanceId);
        if (record == null) {
            return;
        }

        savedData.removeActivePlayer(instanceId, playerId);
        if (closesEntrance && savedData.closeEntrance(instanceId)) {
            closeEntrance(server, sourceDimensionId, sourceCorePos);
        }

        // Teardown waits until the last listed player has left.
        if (!record.activePlayers().isEmpty()) {
            return;
        }

        ResourceKey<Level> instanceLevelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(record.dimensionId()));
        ServerLevel instanceLevel = server.getLevel(instanceLevelKey);
        // If the instance level is not loaded, no blocks are cleared, but the record is still
        // removed and the source released.
        if (instanceLevel != null) {
            // A non-spectator player still standing in the box stops the teardown and leaves the
            // record in place.
            if (hasPlayersInsideInstance(instanceLevel, record)) {
                return;
            }
            clearArea(instanceLevel, record.cleanupMin(), record.cleanupMax());
        }

        savedData.removeInstance(instanceId);
        releaseSource(server, sourceDimensionId, sourceCorePos);
    }

    /**
     * Spectators are ignored, so they do not keep an instance alive.
     */
    private static boolean hasPlayersInsideInstance(ServerLevel level, DenInstanceSavedData.InstanceRecord record) {
        AABB bounds = cleanupBounds(record.cleanupMin(), record.cleanupMax());
        return !level.getEntitiesOfClass(ServerPlayer.class, bounds, player -> !player.isSpectator()).isEmpty();
    }

    /**
     * The source id comes from saved return data, so null or empty ends the call. A level that is
     * not loaded, or a position that no longer holds a portal core, is skipped.
     */
    private static void closeEntrance(MinecraftServer server, String sourceDimensionId, BlockPos sourceCorePos) {
        if (sourceDimensionId == null || sourceDimensionId.isEmpty()) {
            return;
        }

        ResourceKey<Level> sourceLevelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(sourceDimensionId));
        ServerLevel sourceLevel = server.getLevel(sourceLevelKey);
        if (sourceLevel != null && sourceLevel.getBlockEntity(sourceCorePos) instanceof DenPortalCoreBlockEntity core) {
            core.closeEntrance();
        }
    }

    /**
     * Same lookup as closeEntrance, but calls releaseInstance on the core after the instance has
     * been torn down.
     */
    private static void releaseSource(MinecraftServer server, String sourceDimensionId, BlockPos sourceCorePos) {
        if (sourceDimensionId == null || sourceDimensionId.isEmpty()) {
            return;
        }

        ResourceKey<Level> sourceLevelKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(sourceDimensionId));
        ServerLevel sourceLevel = server.getLevel(sourceLevelKey);
        if (sourceLevel != null && sourceLevel.getBlockEntity(sourceCorePos) instanceof DenPortalCoreBlockEntity core) {
            core.releaseInstance();
        }
    }

    private static void clearArea(ServerLevel level, BlockPos min, BlockPos max) {
        // Non-player entities go first, so they are removed along with the structure; players are
        // left in place.
        discardNonPlayerEntities(level, min, max);
        // Every block in the box is set with UPDATE_ALL, one write per position, so a large jigsaw
        // box means many updates.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static void discardNonPlayerEntities(ServerLevel level, BlockPos min, BlockPos max) {
        AABB bounds = cleanupBounds(min, max);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, bounds, entity -> !(entity instanceof ServerPlayer))) {
            entity.discard();
        }
    }

    /**
     * Adds 1 on each max axis so the whole max block is covered. Example: min (0,64,0) and max
     * (2,66,2) give X and Z from 0 to 3 and Y from 64 to 67.
     */
    private static AABB cleanupBounds(BlockPos min, BlockPos max) {
        return new AABB(min.getX(), min.getY(), min.getZ(), max.getX() + 1.0D, max.getY() + 1.0D, max.getZ() + 1.0D);
    }

    /**
     * Keeps the player's current view angles.
     */
    private static void teleport(ServerPlayer player, ServerLevel targetLevel, BlockPos pos) {
        teleport(player, targetLevel, pos, player.getYRot(), player.getXRot());
    }

    private static void teleport(ServerPlayer player, ServerLevel targetLevel, BlockPos pos, float yaw, float pitch) {
        // Adding 0.5 on X and Z centres the player on the block; Y is the block's bottom face.
        player.teleportTo(targetLevel, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, pitch);
    }
}
