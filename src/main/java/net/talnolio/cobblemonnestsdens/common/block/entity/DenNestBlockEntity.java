package net.talnolio.cobblemonnestsdens.common.block.entity;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.common.block.DenNestBlock;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensItems;
import net.talnolio.cobblemonnestsdens.common.den.DenEggReward;
import net.talnolio.cobblemonnestsdens.common.den.DenEggRewardGenerator;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.den.DenGuardianResolver;
import net.talnolio.cobblemonnestsdens.common.den.DenGuardianState;
import net.talnolio.cobblemonnestsdens.common.den.DenHabitat;
import net.talnolio.cobblemonnestsdens.common.den.DenSize;
import net.talnolio.cobblemonnestsdens.common.den.FossilisedNestRewardGenerator;
import net.talnolio.cobblemonnestsdens.common.entity.DenGuardianPokemon;
import net.talnolio.cobblemonnestsdens.common.item.NestEggItem;
import net.talnolio.cobblemonnestsdens.common.nest.LegendaryNestEggResolver;
import net.talnolio.cobblemonnestsdens.common.nest.NestEggResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The nest at the heart of a den. It keeps the den's settings and its guardian, and per player
 * (the owner a menu was opened for) a preview egg, the searches used and the eggs taken. A player
 * is done once they have taken the nest's egg capacity.
 * <p>
 * The guardian goes DORMANT, then AWAKE (enough searches, or hit), then DEFEATED once its entity
 * is gone; a den whose guardian was defeated is enhanced. While the guardian is awake, search and
 * take are refused.
 */
public class DenNestBlockEntity extends BlockEntity {
    /**
     * These tag names form the saved and synced format; renaming one loses that value from
     * existing nests.
     */
    private static final String HABITAT_TAG = "Habitat";
    private static final String FORM_TAG = "Form";
    private static final String SIZE_TAG = "Size";
    private static final String CLEANUP_MIN_TAG = "CleanupMin";
    private static final String CLEANUP_MAX_TAG = "CleanupMax";
    private static final String SOURCE_DIMENSION_TAG = "SourceDimension";
    private static final String SOURCE_CORE_POS_TAG = "SourceCorePos";
    private static final String GUARDIAN_ID_TAG = "GuardianId";
    private static final String GUARDIAN_STATE_TAG = "GuardianState";
    private static final String WAKE_THRESHOLD_TAG = "WakeThreshold";
    private static final String ENDANGERED_SPECIES_TAG = "EndangeredSpecies";
    private static final String LEGENDARY_EGG_TAG = "LegendaryEgg";
    private static final String PLAYERS_TAG = "Players";
    private static final String PLAYER_ID_TAG = "Id";
    private static final String SEARCHES_USED_TAG = "SearchesUsed";
    private static final String EGGS_TAKEN_TAG = "EggsTaken";

    /**
     * 8 blocks, squared, measured from the nest's centre.
     */
    private static final double MAX_USE_DISTANCE_SQR = 64.0D;

    private DenHabitat habitat = DenHabitat.FOREST;
    private DenForm form = DenForm.NORMAL;
    private DenSize size = DenSize.MEDIUM;
    @Nullable
    private BlockPos cleanupMin;
    @Nullable
    private BlockPos cleanupMax;
    @Nullable
    private ResourceLocation sourceDimension;
    @Nullable
    private BlockPos sourceCorePos;

    /**
     * Null when the den has no guardian: none was spawned yet, or no species was eligible.
     */
    @Nullable
    private UUID guardianId;
    private DenGuardianState guardianState = DenGuardianState.DORMANT;
    /**
     * 0 while there is no guardian, otherwise 1 to the maximum number of searches.
     */
    private int wakeThreshold;

    /**
     * Endangered nests hold one species for every player; legendaryEgg gives it the legendary egg.
     */
    @Nullable
    private ResourceLocation endangeredSpeciesId;
    private boolean legendaryEgg;

    private final Map<UUID, Integer> searchesUsed = new HashMap<>();
    private final Map<UUID, Integer> eggsTaken = new HashMap<>();
    /**
     * Not saved: a preview is rolled again when it is first asked for after a load.
     */
    private final Map<UUID, Preview> previews = new HashMap<>();
    /**
     * Built on first use, because the renderer asks for it every frame.
     */
    @Nullable
    private ItemStack renderEggStack;

    public DenNestBlockEntity(BlockPos pos, BlockState blockState) {
        super(NestsDensBlockEntities.DEN_NEST, pos, blockState);
    }

    /**
     * Any position or level may be null. Positions are kept as immutable copies, so a mutable
     * position passed in cannot change them later.
     */
    public void configure(DenHabitat habitat, DenForm form, DenSize size, BlockPos cleanupMin, BlockPos cleanupMax, Level sourceLevel, BlockPos sourceCorePos) {
        this.habitat = habitat;
        this.form = form;
        this.size = size;
        this.cleanupMin = cleanupMin == null ? null : cleanupMin.immutable();
        this.cleanupMax = cleanupMax == null ? null : cleanupMax.immutable();
        // The dimension is kept by id, so the link survives a save and the level is looked up when
        // it is needed.
        this.sourceDimension = sourceLevel == null ? null : sourceLevel.dimension().location();
        this.sourceCorePos = sourceCorePos == null ? null : sourceCorePos.immutable();
        this.setChanged();
        this.sendUpdates();
    }

    /**
     * Server only. With no eligible species the den stays without a guardian, and because
     * guardianId is still null a later call tries again.
     */
    public void initialiseGuardian(ServerPlayer player) {
        // A den gets one guardian; a second call, e.g. for a nest found twice, spawns no other.
        if (!(this.level instanceof ServerLevel serverLevel) || this.guardianId != null) {
            return;
        }

        // The endangered egg is resolved here too, so the renderer shows it as soon as the den is
        // entered rather than once the nest is first opened.
        if (isLegendaryNest()) {
            ensureEndangeredSpecies(player);
        }

        Source source = source();
        Species species;
        try {
            // A failing resolver is logged and treated like no species, so entering the den still
            // works.
            species = DenGuardianResolver.resolve(player, source.level(), source.pos(), serverLevel.getRandom());
        } catch (RuntimeException exception) {
            NestsAndDens.LOGGER.warn("Failed to resolve a den guardian for the nest at {}.", this.worldPosition, exception);
            species = null;
        }
        if (species == null) {
            return;
        }

        PokemonEntity entity = PokemonProperties.Companion.parse(species.getResourceIdentifier().toString()).createEntity(serverLevel);
        // Centred on the nest and one block up, so it sleeps on top of it.
        entity.setPos(this.worldPosition.getX() + 0.5D, this.worldPosition.getY() + 1.0D, this.worldPosition.getZ() + 0.5D);
        // PokemonEntity implements DenGuardianPokemon only once the mixin is applied, so the cast
        // goes through Object.
        DenGuardianPokemon guardian = (DenGuardianPokemon) (Object) entity;
        guardian.cobblemonNestsDens$setDenGuardian(true);
        guardian.cobblemonNestsDens$setDenGuardianAwake(false);
        guardian.cobblemonNestsDens$setGuardianHome(this.worldPosition);
        // A sleeping guardian cannot be moved or hurt; waking it undoes both.
        entity.setNoAi(true);
        entity.setInvulnerable(true);
        serverLevel.addFreshEntity(entity);

        this.guardianId = entity.getUUID();
        this.guardianState = DenGuardianState.DORMANT;
        // 1 to the maximum, inclusive; with a maximum below 1 it is 1.
        this.wakeThreshold = 1 + serverLevel.getRandom().nextInt(Math.max(1, NestsDensConfig.maxDenEggRerolls()));
        this.setChanged();
        this.sendUpdates();
    }

    /**
     * Called when the sleeping guardian is hit. Waking goes through the den so that its state
     * follows.
     */
    public void wakeGuardianFromExternal() {
        wakeGuardian();
    }

    /**
     * Returns false on the client, while the guardian is awake, once the owner has completed the
     * nest, and when no searches are left. Searches are not reset when an egg is taken, so every
     * egg shares one search budget.
     */
    public boolean search(ServerPlayer player) {
        if (this.level == null || this.level.isClientSide()) {
            return false;
        }

        // The check runs first, so a guardian that was just killed makes this preview enhanced.
        refreshGuardianState();
        if (this.guardianState == DenGuardianState.AWAKE) {
            return false;
        }

        UUID ownerId = player.getUUID();
        int used = getSearchesUsed(ownerId);
        // Endangered nests have a maximum of 0, so they are never searched.
        if (isCompleted(ownerId) || used >= getMaxSearches()) {
            return false;
        }

        used++;
        this.searchesUsed.put(ownerId, used);
        // Every search re-rolls the preview, and the searches so far raise the upgrade chance.
        this.previews.put(ownerId, rollPreview(player, used));

        // The check comes after the count is raised, so a threshold of 1 wakes the guardian on the
        // first search. The preview above was rolled while it was still dormant.
        if (this.guardianId != null && this.guardianState == DenGuardianState.DORMANT && used >= this.wakeThreshold) {
            wakeGuardian();
        }

        this.setChanged();
        this.sendUpdates();
        return true;
    }

    /**
     * Returns false when the reward stack is empty, e.g. when no species was found; nothing is
     * counted then.
     */
    public boolean takePreviewEgg(ServerPlayer player) {
        if (this.level == null || this.level.isClientSide()) {
            return false;
        }

        refreshGuardianState();
        if (this.guardianState == DenGuardianState.AWAKE) {
            return false;
        }

        UUID ownerId = player.getUUID();
        if (isCompleted(ownerId)) {
            return false;
        }

        Preview preview = this.previews.get(ownerId);
        // No preview yet, after a load or after the last take, so one is rolled now with the
        // searches used so far.
        if (preview == null) {
            preview = rollPreview(player, getSearchesUsed(ownerId));
            this.previews.put(ownerId, preview);
        }
        ItemStack reward = createRewardStack(preview, player);
        if (reward.isEmpty()) {
            return false;
        }

        // When the inventory is full, the egg is dropped at the player instead of being lost.
        if (!player.getInventory().add(reward)) {
            ItemEntity itemEntity = new ItemEntity(this.level, player.getX(), player.getY() + 0.5D, player.getZ(), reward);
            this.level.addFreshEntity(itemEntity);
        }

        this.eggsTaken.merge(ownerId, 1, Integer::sum);
        // The next egg, if the capacity allows one, is rolled when it is next asked for.
        this.previews.remove(ownerId);
        this.setChanged();
        this.sendUpdates();
        return true;
    }

    /**
     * The preview is rolled the first time an owner asks for it. It is empty on the client, once
     * the owner has completed the nest, and when the owner is not online.
     */
    public ItemStack getPreviewEgg(UUID ownerId) {
        if (!(this.level instanceof ServerLevel serverLevel) || isCompleted(ownerId)) {
            return ItemStack.EMPTY;
        }

        refreshGuardianState();
        Preview preview = this.previews.get(ownerId);
        if (preview == null) {
            ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(ownerId);
            if (player == null) {
                return ItemStack.EMPTY;
            }
            preview = rollPreview(player, getSearchesUsed(ownerId));
            this.previews.put(ownerId, preview);
        }
        // A copy, so a menu slot holding it can never change the stored preview.
        return preview.stack().copy();
    }

    /**
     * Only endangered nests render an egg, and only once their species is known. Also empty when
     * the species id no longer resolves.
     */
    public ItemStack getRenderEggStack() {
        if (!isLegendaryNest() || this.endangeredSpeciesId == null) {
            return ItemStack.EMPTY;
        }

        if (this.renderEggStack == null) {
            Species species = PokemonSpecies.getByIdentifier(this.endangeredSpeciesId);
            if (species == null) {
                return ItemStack.EMPTY;
            }
            this.renderEggStack = this.legendaryEgg
                    ? NestEggItem.createLegendaryRenderStack(species, NestsDensItems.NEST_EGG)
                    : NestEggItem.createRenderStack(species, NestsDensItems.NEST_EGG);
        }
        return this.renderEggStack;
    }

    /**
     * Once the block entity has been replaced, open menus close even if the player is close.
     */
    public boolean stillValid(Player player) {
        if (this.level == null || this.level.getBlockEntity(this.worldPosition) != this) {
            return false;
        }
        return player.distanceToSqr(this.worldPosition.getX() + 0.5D, this.worldPosition.getY() + 0.5D, this.worldPosition.getZ() + 0.5D) <= MAX_USE_DISTANCE_SQR;
    }

    public int getSearchesUsed(UUID ownerId) {
        return this.searchesUsed.getOrDefault(ownerId, 0);
    }

    /**
     * 0 for endangered nests, which are never searched.
     */
    public int getMaxSearches() {
        return isLegendaryNest() ? 0 : NestsDensConfig.maxDenEggRerolls();
    }

    public int getWakeThreshold() {
        return this.wakeThreshold;
    }

    /**
     * The ordinal is returned, so reordering DenGuardianState changes the numbers callers see.
     */
    public int getGuardianStateOrdinal() {
        refreshGuardianState();
        return this.guardianState.ordinal();
    }

    public int getEggCapacity() {
        return this.size.getEggCapacity();
    }

    public int getFormOrdinal() {
        return this.form.ordinal();
    }

    public boolean isEnhanced() {
        refreshGuardianState();
        return this.guardianState == DenGuardianState.DEFEATED;
    }

    /**
     * Capacity comes from the den size, so a missing entry counts as 0 taken.
     */
    public boolean isCompleted(UUID ownerId) {
        return this.eggsTaken.getOrDefault(ownerId, 0) >= getEggCapacity();
    }

    public boolean isLegendaryNest() {
        return nestType() == DenNestBlock.DenNestType.LEGENDARY;
    }

    public boolean isFossilisedNest() {
        return nestType() == DenNestBlock.DenNestType.FOSSILISED;
    }

    private DenNestBlock.DenNestType nestType() {
        // The type comes from the block, which the client has as well, so the renderer needs no
        // extra data for it.
        return getBlockState().getBlock() instanceof DenNestBlock denNestBlock ? denNestBlock.getNestType() : DenNestBlock.DenNestType.NORMAL;
    }

    /**
     * Only DORMANT moves to AWAKE. A guardian entity that is not loaded is not changed, but the
     * state still advances.
     */
    private void wakeGuardian() {
        if (!(this.level instanceof ServerLevel serverLevel) || this.guardianId == null || this.guardianState != DenGuardianState.DORMANT) {
            return;
        }

        Entity entity = serverLevel.getEntity(this.guardianId);
        if (entity instanceof PokemonEntity pokemonEntity) {
            ((DenGuardianPokemon) (Object) pokemonEntity).cobblemonNestsDens$setDenGuardianAwake(true);
            pokemonEntity.setNoAi(false);
            pokemonEntity.setInvulnerable(false);
        }

        this.guardianState = DenGuardianState.AWAKE;
        // A guardian that is already gone counts as defeated straight away.
        refreshGuardianState();
        this.setChanged();
        this.sendUpdates();
    }

    /**
     * An awake guardian whose entity is gone or dead is defeated. Only the server checks; the client
     * keeps the state it was sent. A sleeping guardian is not checked, so an entity that is not
     * found while it sleeps never enhances the den.
     */
    private void refreshGuardianState() {
        // An entity that is not loaded at that moment also counts as gone.
        if (!(this.level instanceof ServerLevel serverLevel) || this.guardianId == null || this.guardianState != DenGuardianState.AWAKE) {
            return;
        }

        Entity entity = serverLevel.getEntity(this.guardianId);
        if (entity == null || entity.isRemoved() || !entity.isAlive()) {
            this.guardianState = DenGuardianState.DEFEATED;
            this.setChanged();
            this.sendUpdates();
        }
    }

    /**
     * Fossilised nests ignore searchesSoFar, and endangered nests ignore both searchesSoFar and
     * the enhanced flag.
     */
    private Preview rollPreview(ServerPlayer player, int searchesSoFar) {
        RandomSource random = this.level.getRandom();
        boolean enhanced = this.guardianState == DenGuardianState.DEFEATED;

        if (isFossilisedNest()) {
            return new Preview(FossilisedNestRewardGenerator.create(this.form, enhanced, random), null);
        }

        if (isLegendaryNest()) {
            ensureEndangeredSpecies(player);
            Species species = this.endangeredSpeciesId == null ? null : PokemonSpecies.getByIdentifier(this.endangeredSpeciesId);
            if (species == null) {
                return Preview.EMPTY;
            }
            DenEggReward reward = DenEggRewardGenerator.createEndangeredNestReward(species, this.legendaryEgg, random);
            return new Preview(createEggStack(reward, player), reward);
        }

        Species species = resolveDenEggSpecies(player, random);
        if (species == null) {
            return Preview.EMPTY;
        }
        DenEggReward reward = DenEggRewardGenerator.create(species, this.form, enhanced, random, searchesSoFar);
        return new Preview(createEggStack(reward, player), reward);
    }

    /**
     * Eggs are made again for the taker, so hatch distance counts from the take, not from the roll.
     * Fossilised rewards are plain items and are handed over as previewed.
     */
    private ItemStack createRewardStack(Preview preview, ServerPlayer player) {
        // Fossilised previews have no egg reward, so the copy is handed over as it was shown.
        if (preview.reward() == null) {
            return preview.stack().copy();
        }
        return createEggStack(preview.reward(), player);
    }

    private ItemStack createEggStack(DenEggReward reward, ServerPlayer player) {
        if (isLegendaryNest() && this.legendaryEgg) {
            return NestEggItem.createLegendaryNestReward(reward, player, NestsDensItems.NEST_EGG);
        }
        return NestEggItem.createDenReward(reward, player, NestsDensItems.NEST_EGG);
    }

    @Nullable
    private Species resolveDenEggSpecies(ServerPlayer player, RandomSource random) {
        Source source = source();
        try {
            // No spawn candidates gives null, which becomes an empty preview.
            return NestEggResolver.resolveSpawnCandidates(player, source.level(), source.pos(), random).randomSpecies().orElse(null);
        } catch (RuntimeException exception) {
            NestsAndDens.LOGGER.warn("Failed to resolve den egg contents for the nest at {}.", this.worldPosition, exception);
            return null;
        }
    }

    private void ensureEndangeredSpecies(ServerPlayer player) {
        // Resolved once per nest; the species and egg kind are then the same for every player.
        if (this.endangeredSpeciesId != null || this.level == null) {
            return;
        }

        LegendaryNestEggResolver.Result result;
        try {
            result = LegendaryNestEggResolver.resolve(player, source().pos(), this.level.getRandom());
        } catch (RuntimeException exception) {
            NestsAndDens.LOGGER.warn("Failed to resolve the endangered nest egg at {}.", this.worldPosition, exception);
            result = null;
        }
        // Null means no species at all; the next preview tries again.
        if (result == null || result.species() == null) {
            return;
        }

        this.endangeredSpeciesId = result.species().getResourceIdentifier();
        this.legendaryEgg = result.legendaryEgg();
        // The cached render stack belongs to the old species, so it is rebuilt on the next frame.
        this.renderEggStack = null;
        this.setChanged();
        this.sendUpdates();
    }

    /**
     * Species come from the spawns around the source core. A nest that was never configured, e.g.
     * one placed by hand, uses its own level and position instead.
     */
    private Source source() {
        // Only reached from server paths, where the level is a ServerLevel.
        ServerLevel nestLevel = (ServerLevel) this.level;
        if (this.sourceDimension != null && this.sourceCorePos != null) {
            // A dimension that is not loaded or no longer exists falls back to the nest's own
            // level and position.
            ServerLevel sourceLevel = nestLevel.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, this.sourceDimension));
            if (sourceLevel != null) {
                return new Source(sourceLevel, this.sourceCorePos);
            }
        }
        return new Source(nestLevel, this.worldPosition);
    }

    private void sendUpdates() {
        if (this.level != null) {
            BlockState state = this.getBlockState();
            // Only the block entity data changed, so the same state is passed twice.
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registryLookup) {
        super.saveAdditional(tag, registryLookup);
        tag.putString(HABITAT_TAG, this.habitat.getSerializedName());
        tag.putString(FORM_TAG, this.form.getSerializedName());
        tag.putString(SIZE_TAG, this.size.getSerializedName());
        // Optional positions and ids are left out when unset, and load reads them back as null.
        if (this.cleanupMin != null) {
            tag.put(CLEANUP_MIN_TAG, NbtUtils.writeBlockPos(this.cleanupMin));
        }
        if (this.cleanupMax != null) {
            tag.put(CLEANUP_MAX_TAG, NbtUtils.writeBlockPos(this.cleanupMax));
        }
        if (this.sourceDimension != null) {
            tag.putString(SOURCE_DIMENSION_TAG, this.sourceDimension.toString());
        }
        if (this.sourceCorePos != null) {
            tag.put(SOURCE_CORE_POS_TAG, NbtUtils.writeBlockPos(this.sourceCorePos));
        }
        if (this.guardianId != null) {
            tag.putString(GUARDIAN_ID_TAG, this.guardianId.toString());
        }
        // The state is saved by constant name, which parseEnum accepts on load.
        tag.putString(GUARDIAN_STATE_TAG, this.guardianState.name());
        tag.putInt(WAKE_THRESHOLD_TAG, this.wakeThreshold);
        if (this.endangeredSpeciesId != null) {
            tag.putString(ENDANGERED_SPECIES_TAG, this.endangeredSpeciesId.toString());
            // The egg flag is only saved with a species, so without one it loads as false.
            tag.putBoolean(LEGENDARY_EGG_TAG, this.legendaryEgg);
        }

        // One entry per player who has searched or taken an egg here.
        Set<UUID> owners = new LinkedHashSet<>(this.searchesUsed.keySet());
        owners.addAll(this.eggsTaken.keySet());
        ListTag players = new ListTag();
        for (UUID ownerId : owners) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putString(PLAYER_ID_TAG, ownerId.toString());
            playerTag.putInt(SEARCHES_USED_TAG, getSearchesUsed(ownerId));
            playerTag.putInt(EGGS_TAKEN_TAG, this.eggsTaken.getOrDefault(ownerId, 0));
            players.add(playerTag);
        }
        tag.put(PLAYERS_TAG, players);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registryLookup) {
        super.loadAdditional(tag, registryLookup);
        // Missing or unknown values fall back to defaults instead of failing the load.
        this.habitat = parseEnum(tag.getString(HABITAT_TAG), DenHabitat.FOREST, DenHabitat.values());
        this.form = parseEnum(tag.getString(FORM_TAG), DenForm.NORMAL, DenForm.values());
        this.size = parseEnum(tag.getString(SIZE_TAG), DenSize.MEDIUM, DenSize.values());
        this.cleanupMin = NbtUtils.readBlockPos(tag, CLEANUP_MIN_TAG).orElse(null);
        this.cleanupMax = NbtUtils.readBlockPos(tag, CLEANUP_MAX_TAG).orElse(null);
        // An unparsable id loads as null, like a missing one.
        this.sourceDimension = tag.contains(SOURCE_DIMENSION_TAG) ? ResourceLocation.tryParse(tag.getString(SOURCE_DIMENSION_TAG)) : null;
        this.sourceCorePos = NbtUtils.readBlockPos(tag, SOURCE_CORE_POS_TAG).orElse(null);
        this.guardianId = tag.contains(GUARDIAN_ID_TAG) ? parseUuid(tag.getString(GUARDIAN_ID_TAG)) : null;
        this.guardianState = parseEnum(tag.getString(GUARDIAN_STATE_TAG), DenGuardianState.DORMANT, DenGuardianState.values());
        // A missing value reads as 0, which is the value for a nest with no guardian.
        this.wakeThreshold = tag.getInt(WAKE_THRESHOLD_TAG);
        this.endangeredSpeciesId = tag.contains(ENDANGERED_SPECIES_TAG) ? ResourceLocation.tryParse(tag.getString(ENDANGERED_SPECIES_TAG)) : null;
        this.legendaryEgg = tag.getBoolean(LEGENDARY_EGG_TAG);
        this.renderEggStack = null;

        this.searchesUsed.clear();
        this.eggsTaken.clear();
        // A list saved with another element type reads as empty, so no player progress is loaded.
        ListTag players = tag.getList(PLAYERS_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < players.size(); index++) {
            CompoundTag playerTag = players.getCompound(index);
            UUID ownerId = parseUuid(playerTag.getString(PLAYER_ID_TAG));
            if (ownerId == null) {
                continue;
            }
            // Zero counts are not stored, so a map entry always means progress was made.
            if (playerTag.getInt(SEARCHES_USED_TAG) > 0) {
                this.searchesUsed.put(ownerId, playerTag.getInt(SEARCHES_USED_TAG));
            }
            if (playerTag.getInt(EGGS_TAKEN_TAG) > 0) {
                this.eggsTaken.put(ownerId, playerTag.getInt(EGGS_TAKEN_TAG));
            }
        }
        // Previews are not saved; each is rolled again when it is next asked for.
        this.previews.clear();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // A fresh tag is used without super's identifying fields; only the nest's own data is
        // sent.
        CompoundTag tag = new CompoundTag();
        // The client gets the full saved state: the renderer needs the endangered egg, and the
        // per-player counts are small.
        this.saveAdditional(tag, provider);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        // Loading also clears previews on the client, which never holds any.
        this.loadAdditional(tag, provider);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, so every sendUpdates call sends the full per-player
        // state.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Nullable
    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Matches either the enum constant name or the serialised name, ignoring case. Empty or
     * unknown text yields the fallback, so bad data loads as defaults instead of throwing.
     */
    private static <T extends Enum<T>> T parseEnum(String value, T fallback, T[] values) {
        // The constant name is tried before the serialised name for each candidate.
        for (T candidate : values) {
            if (candidate.name().equalsIgnoreCase(value)) {
                return candidate;
            }
            if (candidate instanceof StringRepresentable representable && representable.getSerializedName().equalsIgnoreCase(value)) {
                return candidate;
            }
        }
        return fallback;
    }

    /**
     * reward is null for fossilised previews, which are plain items rather than eggs.
     */
    private record Preview(ItemStack stack, @Nullable DenEggReward reward) {
        private static final Preview EMPTY = new Preview(ItemStack.EMPTY, null);
    }

    /**
     * The level and position whose spawns decide den eggs and guardians.
     */
    private record Source(ServerLevel level, BlockPos pos) {
    }
}
