/*
 * Keeps den state in the overworld's saved data: instance records keyed by slot id, each player's
 * pending return point, and portal core snapshots keyed by dimension and position.
 * getOrCreateInstance either returns a known record or takes the lowest free slot whose grid cell
 * lies inside the world border, then jitters that slot's origin. Later calls fill in the record
 * through markInitialised, the active-player methods and closeEntrance. Mutators call setDirty so
 * the storage writes the maps back through save, and load rebuilds them from the same tag names.
 * The consume methods remove their entry, so each return target or core snapshot is handed out
 * once.
 */
package net.talnolio.cobblemonnestsdens.common.portal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.den.DenHabitat;
import net.talnolio.cobblemonnestsdens.common.den.DenSize;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jetbrains.annotations.Nullable;

public class DenInstanceSavedData extends SavedData {

    /**
     * Name under which get looks up this data in overworld storage; a different name makes
     * existing worlds start with no instances.
     */
    private static final String DATA_NAME = "cobblemonnestsdens_den_instances";
    /**
     * Blocks between neighbouring grid cells; ring coordinates are multiplied by this, so slot 1
     * sits at x=256, z=-256.
     */
    private static final int INSTANCE_SPACING = 256;
    /**
     * Origins closer than this to any border edge are rejected, both the plain grid origin and
     * each jittered try.
     */
    private static final int INSTANCE_BORDER_MARGIN = 128;
    /**
     * Jitter reaches up to 32 blocks either way on X and Z, so neighbouring origins stay at least
     * 256-64=192 blocks apart.
     */
    private static final int INSTANCE_ORIGIN_RANDOM_RADIUS = 32;
    private static final int INSTANCE_ORIGIN_RANDOM_ATTEMPTS = 8;
    /**
     * Lower bound on how many slots are scanned; the scan goes further only when nextInstanceId+1
     * is larger.
     */
    private static final int MAX_INSTANCE_SLOT_SCAN = 4096;
    /**
     * Y of every instance origin; jitter never moves it.
     */
    private static final int BASE_Y = 0;

    /**
     * Key is the slot index, which is also the record id and fixes the record's grid cell.
     */
    private final Map<Integer, InstanceRecord> instances = new HashMap<>();
    /**
     * At most one pending return per player; a later setPlayerReturn replaces the earlier one.
     */
    private final Map<UUID, ReturnTarget> playerReturns = new HashMap<>();
    private final Map<CoreKey, CoreSnapshot> portalCores = new HashMap<>();
    /**
     * One past the highest slot handed out so far. It only raises the scan ceiling, because slots
     * are still reused lowest first.
     */
    private int nextInstanceId;

    /**
     * Always reads overworld storage, so instances from every dimension share one object; the
     * first call creates an empty one when nothing is stored under DATA_NAME.
     */
    public static DenInstanceSavedData get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        return storage.computeIfAbsent(new SavedData.Factory<>(
                DenInstanceSavedData::new,
                DenInstanceSavedData::load,
                null), DATA_NAME);
    }

    /**
     * Missing sections read as empty compounds, so an empty tag gives empty maps and
     * nextInstanceId 0. Instance and return keys are parsed without a guard, unlike core keys.
     */
    private static DenInstanceSavedData load(CompoundTag tag, HolderLookup.Provider ignored) {
        DenInstanceSavedData data = new DenInstanceSavedData();
        data.nextInstanceId = tag.getInt("NextInstanceId");

        CompoundTag instances = tag.getCompound("Instances");
        for (String key : instances.getAllKeys()) {
            int id = Integer.parseInt(key);
            data.instances.put(id, InstanceRecord.load(id, instances.getCompound(key)));
        }

        CompoundTag playerReturns = tag.getCompound("Returns");
        for (String key : playerReturns.getAllKeys()) {
            data.playerReturns.put(UUID.fromString(key), ReturnTarget.load(playerReturns.getCompound(key)));
        }

        CompoundTag portalCores = tag.getCompound("PortalCores");
        for (String key : portalCores.getAllKeys()) {
            // Malformed core keys come back null and their snapshot is dropped.
            CoreKey coreKey = CoreKey.load(key);
            if (coreKey != null) {
                data.portalCores.put(coreKey, CoreSnapshot.load(portalCores.getCompound(key)));
            }
        }

        return data;
    }

    /**
     * A known existingId returns its stored record, and the form, size, habitat and template
     * passed in are then ignored. A null or no longer stored id allocates a new slot, which may
     * carry a different id. Returns null when no slot fits inside the border.
     */
    public InstanceRecord getOrCreateInstance(ServerLevel level, DenForm form, DenSize size,
                                              DenHabitat habitat,
                                              ResourceLocation templateId, @Nullable Integer existingId) {
        if (existingId != null && instances.containsKey(existingId)) {
            return instances.get(existingId);
        }

        int slot = findAvailableInstanceId(level);
        if (slot < 0) {
            NestsAndDens.LOGGER.warn("No den instance slots are available inside the world border for dimension {}.", level.dimension().location());
            return null;
        }

        // Keeps the scan ceiling past every slot handed out; taking slot 5000 sets it to 5001 so
        // later scans reach that far.
        nextInstanceId = Math.max(nextInstanceId, slot + 1);
        // The origin is chosen once here and stored in the record; load reuses it instead of
        // recomputing.
        BlockPos origin = randomOriginForSlot(level, slot);

        InstanceRecord record = new InstanceRecord(slot, ResourceKeyData.fromLevel(level).dimensionId(),
                origin, form, size, habitat, templateId);
        instances.put(slot, record);
        setDirty();
        return record;
    }

    /**
     * Returns the lowest index that is neither stored nor outside the border. With slots 0 and 1
     * taken, slot 2 at x=256, z=0 comes next if the border allows it. The check uses the grid
     * origin, before any jitter.
     */
    private int findAvailableInstanceId(ServerLevel level) {
        // Returns -1 once every index below the ceiling is taken or outside the border.
        int maxSlotToTry = Math.max(nextInstanceId + 1, MAX_INSTANCE_SLOT_SCAN);
        for (int slot = 0; slot < maxSlotToTry; slot++) {
            if (instances.containsKey(slot)) {
                continue;
            }
            if (!isOriginWithinWorldBorder(level, originFromIndex(slot))) {
                continue;
            }
            return slot;
        }
        return -1;
    }

    /**
     * Bounds are inclusive. A border with minX -1000 accepts origins with x of -872 or more.
     */
    private static boolean isOriginWithinWorldBorder(ServerLevel level, BlockPos origin) {
        WorldBorder border = level.getWorldBorder();
        return origin.getX() >= border.getMinX() + INSTANCE_BORDER_MARGIN
                && origin.getX() <= border.getMaxX() - INSTANCE_BORDER_MARGIN
                && origin.getZ() >= border.getMinZ() + INSTANCE_BORDER_MARGIN
                && origin.getZ() <= border.getMaxZ() - INSTANCE_BORDER_MARGIN;
    }

    // Slots spiral outward in square rings around the world origin, one grid cell per slot.
    private static BlockPos originFromIndex(int index) {
        if (index == 0) {
            return new BlockPos(0, BASE_Y, 0);
        }

        // Ring r holds indices (2r-1)^2 up to (2r+1)^2-1, which is 8r cells. Index 9 gives
        // ceil((sqrt(10)-1)/2)=2, so ringStart is 9 and ringIndex 0, which maps to cell (2,-2).
        int ring = (int) Math.ceil((Math.sqrt(index + 1.0D) - 1.0D) / 2.0D);
        int side = ring * 2;
        int ringStart = (2 * ring - 1) * (2 * ring - 1);
        int ringIndex = index - ringStart;
        int x;
        int z;
        // Each side covers 2r cells. Ring 1, indices 1 to 8, walks (1,-1), (1,0), (1,1), (0,1),
        // (-1,1), (-1,0), (-1,-1), (0,-1), so every cell of the square is used once.
        if (ringIndex < side) {
            x = ring;
            z = -ring + ringIndex;
        } else if (ringIndex < side * 2) {
            x = ring - (ringIndex - side);
            z = ring;
        } else if (ringIndex < side * 3) {
            x = -ring;
            z = ring - (ringIndex - side * 2);
        } else {
            x = -ring + (ringIndex - side * 3);
            z = -ring;
        }

        return new BlockPos(x * INSTANCE_SPACING, BASE_Y, z * INSTANCE_SPACING);
    }

    /**
     * nextInt(65)-32 gives offsets from -32 to 32 inclusive. After eight tries that all land
     * outside the border, the unjittered origin is used, which findAvailableInstanceId already
     * checked.
     */
    private static BlockPos randomOriginForSlot(ServerLevel level, int index) {
        BlockPos baseOrigin = originFromIndex(index);
        int randomRange = INSTANCE_ORIGIN_RANDOM_RADIUS * 2 + 1;

        for (int i = 0; i < INSTANCE_ORIGIN_RANDOM_ATTEMPTS; i++) {
            int xOffset = level.random.nextInt(randomRange) - INSTANCE_ORIGIN_RANDOM_RADIUS;
            int zOffset = level.random.nextInt(randomRange) - INSTANCE_ORIGIN_RANDOM_RADIUS;
            BlockPos randomizedOrigin = baseOrigin.offset(xOffset, 0, zOffset);
            if (isOriginWithinWorldBorder(level, randomizedOrigin)) {
                return randomizedOrigin;
            }
        }

        return baseOrigin;
    }

    public InstanceRecord getInstance(int id) {
        return instances.get(id);
    }

    /**
     * Set.add returns false for a player already present, so repeat calls do not mark the data
     * dirty. Unknown ids are ignored.
     */
    public void addActivePlayer(int id, UUID playerId) {
        InstanceRecord record = instances.get(id);
        if (record == null) {
            return;
        }
        if (record.activePlayers.add(playerId)) {
            setDirty();
        }
    }

    public void removeActivePlayer(int id, UUID playerId) {
        InstanceRecord record = instances.get(id);
        if (record == null) {
            return;
        }
        if (record.activePlayers.remove(playerId)) {
            setDirty();
        }
    }

    /**
     * Returns true only for the call that actually closes the entrance; a second call or an
     * unknown id returns false.
     */
    public boolean closeEntrance(int id) {
        InstanceRecord record = instances.get(id);
        if (record == null || record.entranceClosed) {
            return false;
        }
        record.entranceClosed = true;
        setDirty();
        return true;
    }

    /**
     * Default cleanup box runs from one block below spawn to one block above.
     */
    public void markInitialised(int id, BlockPos spawnPos) {
        markInitialised(id, spawnPos, spawnPos.below(), spawnPos.above());
    }

    /**
     * Unknown ids are ignored; for a known id every call overwrites the spawn point and cleanup
     * bounds.
     */
    public void markInitialised(int id, BlockPos spawnPos, BlockPos cleanupMin, BlockPos cleanupMax) {
        InstanceRecord record = instances.get(id);
        if (record == null) {
            return;
        }
        record.initialised = true;
        record.spawnPos = spawnPos;
        record.cleanupMin = cleanupMin;
        record.cleanupMax = cleanupMax;
        setDirty();
    }

    /**
     * Removing frees the slot index, so the next findAvailableInstanceId can hand it out again.
     * Returns null when the id is absent.
     */
    public InstanceRecord removeInstance(int id) {
        InstanceRecord removed = instances.remove(id);
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    /**
     * Levels are stored as dimension id strings, so the target stays valid across save and load.
     */
    public void setPlayerReturn(UUID playerId, Level sourceLevel, BlockPos sourcePos,
                                Level sourceCoreLevel, BlockPos sourceCorePos, int instanceId) {
        ReturnTarget target = new ReturnTarget(sourceLevel.dimension().location().toString(), sourcePos,
                sourceCoreLevel.dimension().location().toString(), sourceCorePos, instanceId);
        playerReturns.put(playerId, target);
        setDirty();
    }

    /**
     * Removes as it reads, so a return is acted on once; getPlayerReturn reads without removing.
     */
    public ReturnTarget consumePlayerReturn(UUID playerId) {
        ReturnTarget target = playerReturns.remove(playerId);
        if (target != null) {
            setDirty();
        }
        return target;
    }

    @Nullable
    public ReturnTarget getPlayerReturn(UUID playerId) {
        return playerReturns.get(playerId);
    }

    /**
     * CoreKey.of stores an immutable copy of pos, so a mutable position passed in cannot later
     * change the map key.
     */
    public void rememberPortalCore(ServerLevel level, BlockPos pos, CoreSnapshot snapshot) {
        portalCores.put(CoreKey.of(level, pos), snapshot);
        setDirty();
    }

    @Nullable
    public CoreSnapshot consumePortalCore(ServerLevel level, BlockPos pos) {
        CoreSnapshot removed = portalCores.remove(CoreKey.of(level, pos));
        if (removed != null) {
            setDirty();
        }
        return removed;
    }

    /**
     * Tag names and key formats must match load: ids become decimal strings, UUIDs use their
     * standard text and core keys use CoreKey.save.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider ignored) {
        tag.putInt("NextInstanceId", nextInstanceId);

        CompoundTag instanceTag = new CompoundTag();
        for (Map.Entry<Integer, InstanceRecord> entry : instances.entrySet()) {
            instanceTag.put(Integer.toString(entry.getKey()), entry.getValue().save());
        }
        tag.put("Instances", instanceTag);

        CompoundTag returnTag = new CompoundTag();
        for (Map.Entry<UUID, ReturnTarget> entry : playerReturns.entrySet()) {
            returnTag.put(entry.getKey().toString(), entry.getValue().save());
        }
        tag.put("Returns", returnTag);

        CompoundTag portalCoreTag = new CompoundTag();
        for (Map.Entry<CoreKey, CoreSnapshot> entry : portalCores.entrySet()) {
            portalCoreTag.put(entry.getKey().save(), entry.getValue().save());
        }
        tag.put("PortalCores", portalCoreTag);

        return tag;
    }

    /**
     * Identity fields are final. Progress fields change through the outer class, and
     * activePlayers() returns the set itself rather than a copy.
     */
    public static final class InstanceRecord {

        private final int id;
        private final String dimensionId;
        private final BlockPos origin;
        private final DenForm form;
        private final DenSize size;
        private final DenHabitat habitat;
        private final ResourceLocation templateId;
        private boolean initialised;
        private BlockPos spawnPos;
        private BlockPos cleanupMin;
        private BlockPos cleanupMax;
        private final Set<UUID> activePlayers = new HashSet<>();
        private boolean entranceClosed;

        private InstanceRecord(int id, String dimensionId, BlockPos origin, DenForm form, DenSize size,
                               DenHabitat habitat,
                               ResourceLocation templateId) {
            this.id = id;
            this.dimensionId = dimensionId;
            this.origin = origin;
            this.form = form;
            this.size = size;
            this.habitat = habitat;
            this.templateId = templateId;
            // Spawn defaults to one block above the origin until markInitialised. Cleanup bounds
            // stay null, and the accessors and save substitute defaults.
            this.spawnPos = origin.above();
        }

        /**
         * Unknown or missing enum names fall back to NORMAL, MEDIUM and FOREST, and a missing
         * origin to BlockPos.ZERO.
         */
        public static InstanceRecord load(int id, CompoundTag tag) {
            InstanceRecord record = new InstanceRecord(
                    id,
                    tag.getString("Dimension"),
                    NbtUtils.readBlockPos(tag, "Origin").orElse(BlockPos.ZERO),
                    parseEnum(tag.getString("Form"), DenForm.NORMAL, DenForm.values()),
                    parseEnum(tag.getString("Size"), DenSize.MEDIUM, DenSize.values()),
                    parseEnum(tag.getString("Habitat"),
                            DenHabitat.FOREST,
                            DenHabitat.values()),
                    ResourceLocation.parse(tag.getString("Template")));
            // The tag name is spelled "Initialized", unlike the field; save writes the same
            // spelling.
            record.initialised = tag.getBoolean("Initialized");
            record.spawnPos = NbtUtils.readBlockPos(tag, "SpawnPos").orElse(record.origin.above());
            record.cleanupMin = NbtUtils.readBlockPos(tag, "CleanupMin").orElse(record.origin);
            record.cleanupMax = NbtUtils.readBlockPos(tag, "CleanupMax").orElse(record.origin.above());
            record.entranceClosed = tag.getBoolean("EntranceClosed");

            // Active players are stored as the keys of a compound, each with a true value, so only
            // the key set matters.
            CompoundTag players = tag.getCompound("ActivePlayers");
            for (String key : players.getAllKeys()) {
                record.activePlayers.add(UUID.fromString(key));
            }
            return record;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", dimensionId);
            tag.put("Origin", NbtUtils.writeBlockPos(origin));
            tag.putString("Form", form.getSerializedName());
            tag.putString("Size", size.getSerializedName());
            tag.putString("Habitat", habitat.getSerializedName());
            tag.putString("Template", templateId.toString());
            tag.putBoolean("Initialized", initialised);
            tag.put("SpawnPos", NbtUtils.writeBlockPos(spawnPos));
            // Null cleanup bounds are written as the same defaults the accessors return, so a
            // reloaded record reads the same values.
            tag.put("CleanupMin", NbtUtils.writeBlockPos(cleanupMin == null ? origin : cleanupMin));
            tag.put("CleanupMax", NbtUtils.writeBlockPos(cleanupMax == null ? origin.above() : cleanupMax));
            tag.putBoolean("EntranceClosed", entranceClosed);

            CompoundTag players = new CompoundTag();
            for (UUID playerId : activePlayers) {
                players.putBoolean(playerId.toString(), true);
            }
            tag.put("ActivePlayers", players);
            return tag;
        }

        public int id() {
            return id;
        }

        public String dimensionId() {
            return dimensionId;
        }

        public BlockPos origin() {
            return origin;
        }

        public DenForm form() {
            return form;
        }

        public DenSize size() {
            return size;
        }

        public DenHabitat habitat() {
            return habitat;
        }

        public ResourceLocation templateId() {
            return templateId;
        }

        public boolean initialised() {
            return initialised;
        }

        public BlockPos spawnPos() {
            return spawnPos;
        }

        public BlockPos cleanupMin() {
            return cleanupMin == null ? origin : cleanupMin;
        }

        public BlockPos cleanupMax() {
            return cleanupMax == null ? origin.above() : cleanupMax;
        }

        public Set<UUID> activePlayers() {
            return activePlayers;
        }

        public boolean entranceClosed() {
            return entranceClosed;
        }
    }

    /**
     * Wraps a level's dimension id in the same string form the other records store.
     */
    public record ResourceKeyData(String dimensionId) {

        public static ResourceKeyData fromLevel(ServerLevel level) {
            return new ResourceKeyData(level.dimension().location().toString());
        }
    }

    /**
     * Portal core state kept by rememberPortalCore and taken back out by consumePortalCore.
     */
    public record CoreSnapshot(DenForm form, DenSize size, DenHabitat habitat,
                               ResourceLocation templateId, int instanceId, boolean active, int reactivateAt,
                               String lastActivationFailure, boolean forceEndangeredNest,
                               @Nullable DenForm lureForm, int lureChance) {

        public static CoreSnapshot load(CompoundTag tag) {
            return new CoreSnapshot(
                    parseEnum(tag.getString("Form"), DenForm.NORMAL, DenForm.values()),
                    parseEnum(tag.getString("Size"), DenSize.MEDIUM, DenSize.values()),
                    parseEnum(tag.getString("Habitat"),
                            DenHabitat.FOREST,
                            DenHabitat.values()),
                    tag.contains("Template") ? ResourceLocation.parse(tag.getString("Template"))
                            : DenInstanceManager.DEFAULT_TEMPLATE,
                    tag.getInt("InstanceId"),
                    tag.getBoolean("Active"),
                    tag.getInt("ReactivateAt"),
                    tag.getString("LastFailure"),
                    tag.getBoolean("ForceEndangeredNest"),
                    tag.contains("LureForm")
                            ? parseEnum(tag.getString("LureForm"), DenForm.NORMAL, DenForm.values())
                            : null,
                    tag.getInt("LureChance"));
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Form", form.getSerializedName());
            tag.putString("Size", size.getSerializedName());
            tag.putString("Habitat", habitat.getSerializedName());
            tag.putString("Template", templateId.toString());
            tag.putInt("InstanceId", instanceId);
            tag.putBoolean("Active", active);
            tag.putInt("ReactivateAt", reactivateAt);
            // A null failure is written as "", so after load it comes back as an empty string, not
            // null.
            tag.putString("LastFailure", lastActivationFailure == null ? "" : lastActivationFailure);
            tag.putBoolean("ForceEndangeredNest", forceEndangeredNest);
            // A lure is written only with a form and a positive chance. A form with chance 0
            // therefore reloads as a null form with chance 0.
            if (lureForm != null && lureChance > 0) {
                tag.putString("LureForm", lureForm.getSerializedName());
                tag.putInt("LureChance", lureChance);
            }
            return tag;
        }
    }

    /**
     * setPlayerReturn fills dimensionId and pos from the player's source level, and
     * sourceDimensionId and sourceCorePos from the core's level.
     */
    public record ReturnTarget(String dimensionId, BlockPos pos, String sourceDimensionId, BlockPos sourceCorePos,
                               int instanceId) {

        public static ReturnTarget load(CompoundTag tag) {
            return new ReturnTarget(
                    tag.getString("Dimension"),
                    NbtUtils.readBlockPos(tag, "Pos").orElse(BlockPos.ZERO),
                    tag.getString("SourceDimension"),
                    NbtUtils.readBlockPos(tag, "SourceCorePos").orElse(BlockPos.ZERO),
                    tag.getInt("InstanceId"));
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dimension", dimensionId);
            tag.put("Pos", NbtUtils.writeBlockPos(pos));
            tag.putString("SourceDimension", sourceDimensionId);
            tag.put("SourceCorePos", NbtUtils.writeBlockPos(sourceCorePos));
            tag.putInt("InstanceId", instanceId);
            return tag;
        }
    }

    /**
     * Text form is "dimension|x,y,z", for example "minecraft:overworld|10,64,-3", used as a
     * compound tag key.
     */
    private record CoreKey(String dimensionId, BlockPos pos) {

        private static CoreKey of(ServerLevel level, BlockPos pos) {
            return new CoreKey(level.dimension().location().toString(), pos.immutable());
        }

        private static CoreKey load(String key) {
            // The limit of 2 splits at the first '|' only.
            String[] pieces = key.split("\\|", 2);
            if (pieces.length != 2) {
                return null;
            }

            // The limit of 3 leaves any further commas in the last piece, where parseInt fails and
            // the key is dropped.
            String[] coordinates = pieces[1].split(",", 3);
            if (coordinates.length != 3) {
                return null;
            }

            try {
                return new CoreKey(pieces[0], new BlockPos(
                        Integer.parseInt(coordinates[0]),
                        Integer.parseInt(coordinates[1]),
                        Integer.parseInt(coordinates[2])));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }

        private String save() {
            return dimensionId + "|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
        }
    }

    /**
     * Compares both the constant name and, for StringRepresentable enums, the serialized name,
     * ignoring case. The first match in declaration order wins, and an empty or unknown value
     * returns the fallback.
     */
    private static <T extends Enum<T>> T parseEnum(String value, T fallback, T[] values) {
        for (T candidate : values) {
            if (candidate.name().equalsIgnoreCase(value) || (candidate instanceof StringRepresentable representable
                    && representable.getSerializedName().equalsIgnoreCase(value))) {
                return candidate;
            }
        }
        return fallback;
    }
}
