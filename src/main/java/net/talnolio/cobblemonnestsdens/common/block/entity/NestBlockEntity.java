/*
 * Runs a Pokémon nest block on the server: it schedules an egg on a timer, fills it with a species
 * picked for the nearest player, and holds it until collected or auto-hatched. serverTick drives
 * the timer, and collectEgg, placeTreat and removeTreat are the player-facing actions. All of them
 * share nextEggTime, the stored species/form and the treat pile. Each action ends by persisting
 * through setChanged and pushing the full state to clients through sendUpdates, so the client can
 * render the egg and treat. A nextEggTime of 0 means "not yet scheduled", and both the first tick
 * and onPlaced fill it in.
 */
package net.talnolio.cobblemonnestsdens.common.block.entity;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.common.block.NestBlock;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensItems;
import net.talnolio.cobblemonnestsdens.common.den.DenEggReward;
import net.talnolio.cobblemonnestsdens.common.den.DenEggRewardGenerator;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.item.NestEggAppearance;
import net.talnolio.cobblemonnestsdens.common.item.NestEggItem;
import net.talnolio.cobblemonnestsdens.common.item.NestTreatItem;
import net.talnolio.cobblemonnestsdens.common.nest.NestEggResolver;
import net.talnolio.cobblemonnestsdens.common.nest.NestEggSelection;
import net.talnolio.cobblemonnestsdens.common.util.NestsDensTimeUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class NestBlockEntity extends BlockEntity {
    private static final String NEXT_EGG_TIME_TAG = "NextEggTime";
    private static final String STORED_SPECIES_TAG = "StoredSpecies";
    private static final String STORED_FORM_TAG = "StoredForm";
    private static final String LAST_TOUCHED_TIME_TAG = "LastTouchedTime";
    private static final String TREAT_ITEM_TAG = "TreatItem";
    private static final String TREAT_COUNT_TAG = "TreatCount";

    /**
     * Generated nests get their own first-egg window from these two bounds, separate from the
     * configured interval used everywhere else.
     */
    private static final int GENERATED_MIN_DELAY_TICKS = NestsDensTimeUtil.getTimeMin(3);
    private static final int GENERATED_MAX_DELAY_TICKS = NestsDensTimeUtil.getTimeMin(5);
    /**
     * Used instead of the full interval when species resolution throws or yields nothing, so a
     * failed roll is retried soon rather than after a whole cycle.
     */
    private static final int RESOLVE_RETRY_DELAY_TICKS = NestsDensTimeUtil.getTimeSec(30);
    /**
     * An egg left untouched this long since lastTouchedTime hatches on its own.
     */
    private static final int AUTO_HATCH_AFTER_TICKS = NestsDensTimeUtil.getTimeMin(20);
    /**
     * Each treat adds 0.05 to the affinity chance up to 0.70, so 14 treats reach the cap.
     */
    private static final float TREAT_TYPE_BIAS_PER_TREAT = 0.05F;
    private static final float MAX_TREAT_TYPE_BIAS = 0.70F;
    /**
     * Egg logic runs only on game ticks divisible by this, not on every tick.
     */
    private static final int UPDATE_INTERVAL_TICKS = NestsDensTimeUtil.getTimeSec(1);
    private static final double PLAYER_SEARCH_RADIUS = 64.0D;

    private int nextEggTime;
    private int lastTouchedTime;
    @Nullable
    private ResourceLocation storedSpeciesId;
    private DenForm storedForm = DenForm.NORMAL;
    @Nullable
    private ResourceLocation treatItemId;
    private int treatCount;

    public NestBlockEntity(final BlockPos pPos, final BlockState pBlockState) {
        super(NestsDensBlockEntities.NEST, pPos, pBlockState);
    }

    /**
     * Order matters: scheduling comes first, then the interval gate, then the hatch check for a
     * stored egg, and only after that a new egg roll. A nest therefore never rolls a second egg
     * while one is stored.
     */
    public static void serverTick(final Level level, final BlockPos pos, final BlockState state, final NestBlockEntity nestBlockEntity) {
        if (level instanceof final ServerLevel serverLevel) {
            final int now = NestsDensTimeUtil.toIntTicks(serverLevel.getGameTime());

            // A zero time can come from a fresh entity or from a tag without the key. It is
            // scheduled one interval ahead and nothing else happens this tick.
            if (nestBlockEntity.nextEggTime == 0) {
                nestBlockEntity.nextEggTime = NestsDensTimeUtil.toIntTicks(now + eggIntervalTicks());
                nestBlockEntity.setChanged();
                return;
            }

            // Gating on absolute game time means every nest evaluates on the same ticks.
            if (now % UPDATE_INTERVAL_TICKS != 0) {
                return;
            }

            if (nestBlockEntity.storedSpeciesId != null) {
                if (now - nestBlockEntity.lastTouchedTime >= AUTO_HATCH_AFTER_TICKS) {
                    nestBlockEntity.hatchEgg(serverLevel);
                }
                return;
            }

            if (now < nestBlockEntity.nextEggTime) {
                return;
            }

            // An egg is only rolled when a player is within the search radius. With none near,
            // nothing changes and the roll is tried again on the next interval tick.
            final Player nearbyPlayer = serverLevel.getNearestPlayer(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, PLAYER_SEARCH_RADIUS, false);
            if (nearbyPlayer instanceof final ServerPlayer serverPlayer) {
                final Species species;
                try {
                    // The resolver gets the treat affinity and its chance, so treats bias which
                    // species comes out.
                    final NestEggSelection selection = NestEggResolver.resolve(serverPlayer, pos, serverLevel.random,
                            nestBlockEntity.getTreatAffinity(), nestBlockEntity.getTreatAffinityChance());
                    species = selection.randomSpecies().orElse(null);
                } catch (final RuntimeException exception) {
                    nestBlockEntity.nextEggTime = now + RESOLVE_RETRY_DELAY_TICKS;
                    nestBlockEntity.setChanged();
                    nestBlockEntity.sendUpdates();
                    NestsAndDens.LOGGER.warn("Failed to resolve nest egg contents at {}. Delaying egg generation retry by {} ticks.",
                            pos, RESOLVE_RETRY_DELAY_TICKS, exception);
                    return;
                }
                if (species == null) {
                    nestBlockEntity.nextEggTime = now + RESOLVE_RETRY_DELAY_TICKS;
                    nestBlockEntity.setChanged();
                    nestBlockEntity.sendUpdates();
                    return;
                }

                // A new egg resets the treat pile, because the treats were spent on this roll. It
                // also starts the idle timer used for auto-hatching.
                nestBlockEntity.storedSpeciesId = species.getResourceIdentifier();
                nestBlockEntity.storedForm = DenEggRewardGenerator.rollStandardNestForm(serverLevel.random);
                nestBlockEntity.treatItemId = null;
                nestBlockEntity.treatCount = 0;
                nestBlockEntity.lastTouchedTime = now;
                nestBlockEntity.updateEggState(true);
                nestBlockEntity.setChanged();
                nestBlockEntity.sendUpdates();
            }
        }
    }

    /**
     * Only schedules when nothing was scheduled yet, so a nest that already has a timer keeps it.
     */
    public void onPlaced() {
        if (level instanceof final ServerLevel serverLevel && nextEggTime == 0) {
            this.nextEggTime = NestsDensTimeUtil.toIntTicks(serverLevel.getGameTime() + eggIntervalTicks());
            setChanged();
        }
    }

    /**
     * Resets the nest completely and picks a first delay uniformly within both bounds inclusive:
     * range is max - min + 1, and floor(nextDouble() * range) adds 0 to range - 1 ticks to min.
     */
    public void onGeneratedPlaced() {
        if (level instanceof final ServerLevel serverLevel) {
            int delay = GENERATED_MIN_DELAY_TICKS;
            if (GENERATED_MAX_DELAY_TICKS > GENERATED_MIN_DELAY_TICKS) {
                final int range = GENERATED_MAX_DELAY_TICKS - GENERATED_MIN_DELAY_TICKS + 1;
                delay += (int) (serverLevel.random.nextDouble() * range);
            }

            this.nextEggTime = NestsDensTimeUtil.toIntTicks(serverLevel.getGameTime() + delay);
            this.storedSpeciesId = null;
            this.storedForm = DenForm.NORMAL;
            this.lastTouchedTime = 0;
            this.treatItemId = null;
            this.treatCount = 0;
            this.updateEggState(false);
            this.setChanged();
            this.sendUpdates();
        }
    }

    /**
     * Returns true whenever a stored egg existed, even if its species id no longer resolves. In
     * that case the egg is discarded with no reward.
     */
    public boolean collectEgg(final ServerPlayer player) {
        if (level == null || level.isClientSide || storedSpeciesId == null) {
            return false;
        }

        lastTouchedTime = NestsDensTimeUtil.toIntTicks(level.getGameTime());

        final Species species = PokemonSpecies.INSTANCE.getByIdentifier(storedSpeciesId);
        if (species == null) {
            clearEggState();
            return true;
        }

        final DenEggReward reward = DenEggRewardGenerator.createStandardNestReward(species, storedForm, player.getRandom());
        final ItemStack eggStack = NestEggItem.createDenReward(reward, player, NestsDensItems.NEST_EGG);

        // If the inventory can't take the egg, it drops at the player's position instead of being
        // lost.
        if (!player.getInventory().add(eggStack)) {
            final ItemEntity itemEntity = new ItemEntity(level, player.getX(), player.getY() + 0.5D, player.getZ(), eggStack);
            level.addFreshEntity(itemEntity);
        }

        clearEggState();

        playEggTakenSound();

        return true;
    }

    private void playEggTakenSound() {
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.BEEHIVE_ENTER, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    /**
     * Treats can only be added while no egg is stored. Only one treat kind can be piled at a time,
     * and a different kind is refused until the pile is removed.
     */
    public boolean placeTreat(final ServerPlayer player, final ItemStack stackInHand) {
        if (level == null || level.isClientSide || storedSpeciesId != null || !(stackInHand.getItem() instanceof NestTreatItem)) {
            return false;
        }

        final ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stackInHand.getItem());
        if (itemId == null) {
            return false;
        }

        if (treatItemId != null && !treatItemId.equals(itemId)) {
            return false;
        }

        treatItemId = itemId;
        treatCount++;

        // Creative players place treats without spending them.
        if (!player.getAbilities().instabuild) {
            stackInHand.shrink(1);
        }

        // Each treat cuts the remaining wait by 20% of the configured interval, but always leaves
        // at least one tick. For example, with an interval of 6000 the cut is 1200, so 500
        // remaining ticks become 1.
        if (nextEggTime > level.getGameTime()) {
            final int currentGameTime = NestsDensTimeUtil.toIntTicks(level.getGameTime());
            final int remaining = nextEggTime - currentGameTime;
            nextEggTime = currentGameTime + Math.max(1, remaining - treatIntervalReductionTicks());
        }

        setChanged();
        sendUpdates();
        return true;
    }

    /**
     * Creative players get nothing back, but the pile is cleared all the same.
     */
    public boolean removeTreat(final ServerPlayer player) {
        if (level == null || level.isClientSide || treatItemId == null || treatCount <= 0) {
            return false;
        }

        if (!player.getAbilities().instabuild) {
            returnTreatToPlayer(player, treatItemId, treatCount);
        }

        treatItemId = null;
        treatCount = 0;

        setChanged();
        sendUpdates();
        return true;
    }

    public ItemStack getRenderEggStack() {
        if (storedSpeciesId == null) {
            return ItemStack.EMPTY;
        }

        final Species species = PokemonSpecies.INSTANCE.getByIdentifier(storedSpeciesId);
        if (species == null) {
            return ItemStack.EMPTY;
        }

        return NestEggItem.createRenderStack(species, NestsDensItems.NEST_EGG, storedForm);
    }

    public ItemStack getRenderTreatStack() {
        if (treatItemId == null) {
            return ItemStack.EMPTY;
        }

        final Item item = BuiltInRegistries.ITEM.get(treatItemId);
        // The count is clamped to 1 so that a treat id stored with a zero count still renders.
        return item == null ? ItemStack.EMPTY : new ItemStack(item, Math.max(1, treatCount));
    }

    public boolean hasStoredEgg() {
        return storedSpeciesId != null;
    }

    @Nullable
    public Species getStoredSpecies() {
        return storedSpeciesId == null ? null : PokemonSpecies.INSTANCE.getByIdentifier(storedSpeciesId);
    }

    public int getNextEggTime() {
        return nextEggTime;
    }

    /**
     * Reports 0 while an egg is stored or no time is scheduled, and never goes below 0 once the
     * time has passed.
     */
    public int getTicksUntilNextEgg() {
        if (level == null || storedSpeciesId != null || nextEggTime <= 0) {
            return 0;
        }
        return NestsDensTimeUtil.toIntTicks(Math.max(0L, nextEggTime - level.getGameTime()));
    }

    @Nullable
    public Item getTreatItem() {
        return treatItemId == null ? null : BuiltInRegistries.ITEM.get(treatItemId);
    }

    public int getTreatCount() {
        return treatCount;
    }

    private void hatchEgg(final ServerLevel level) {
        if (storedSpeciesId == null) {
            return;
        }

        // The species id string is parsed as a Pokémon properties spec. The entity spawns centred
        // one block above the nest.
        final PokemonEntity pokemonEntity = PokemonProperties.Companion.parse(storedSpeciesId.toString()).createEntity(level);
        pokemonEntity.setPos(worldPosition.getX() + 0.5D, worldPosition.getY() + 1.0D, worldPosition.getZ() + 0.5D);
        level.addFreshEntity(pokemonEntity);

        clearEggState();
    }

    /**
     * Every way of emptying the nest goes through here, so the next egg is always scheduled a full
     * interval from now. Without a level, the bare interval is used as the time.
     */
    private void clearEggState() {
        if (level != null) {
            nextEggTime = NestsDensTimeUtil.toIntTicks(level.getGameTime() + eggIntervalTicks());
        } else {
            nextEggTime = eggIntervalTicks();
        }

        storedSpeciesId = null;
        storedForm = DenForm.NORMAL;
        treatItemId = null;
        treatCount = 0;
        lastTouchedTime = 0;
        updateEggState(false);
        setChanged();
        sendUpdates();
    }

    private void returnTreatToPlayer(final ServerPlayer player, @Nullable final ResourceLocation itemId, final int count) {
        if (level == null || itemId == null || count <= 0) {
            return;
        }

        final Item item = BuiltInRegistries.ITEM.get(itemId);
        // Checking for air stops an id that doesn't resolve from producing empty stacks.
        if (item == null || item == Items.AIR) {
            return;
        }

        // The pile is split into stacks no larger than the item's default max size. With a max of
        // 64, 70 treats come back as 64 and then 6, and each part that doesn't fit drops at the
        // player.
        int remaining = count;
        while (remaining > 0) {
            final ItemStack returnStack = new ItemStack(item, Math.min(item.getDefaultMaxStackSize(), remaining));
            remaining -= returnStack.getCount();

            if (!player.getInventory().add(returnStack)) {
                final ItemEntity itemEntity = new ItemEntity(level, player.getX(), player.getY() + 0.5D, player.getZ(), returnStack);
                level.addFreshEntity(itemEntity);
            }
        }
    }

    @Nullable
    public NestEggAppearance getTreatAffinity() {
        if (treatItemId == null) {
            return null;
        }

        final Item item = BuiltInRegistries.ITEM.get(treatItemId);
        return item instanceof final NestTreatItem nestTreatItem ? nestTreatItem.getAffinity() : null;
    }

    public float getTreatAffinityChance() {
        if (treatItemId == null || treatCount <= 0) {
            return 0.0F;
        }

        // For example, 5 treats give min(0.70, 0.25) = 0.25, and 20 treats give 0.70.
        return Math.min(MAX_TREAT_TYPE_BIAS, treatCount * TREAT_TYPE_BIAS_PER_TREAT);
    }

    /**
     * The block is only rewritten when the HAS_EGG property actually differs, so repeated calls
     * cause no block updates. States without the property are left alone.
     */
    private void updateEggState(final boolean hasEgg) {
        if (level == null) {
            return;
        }

        final BlockState currentState = getBlockState();
        if (!currentState.hasProperty(NestBlock.HAS_EGG)) {
            return;
        }

        final boolean currentValue = currentState.getValue(NestBlock.HAS_EGG);
        if (currentValue == hasEgg) {
            return;
        }

        level.setBlock(worldPosition, currentState.setValue(NestBlock.HAS_EGG, hasEgg), Block.UPDATE_ALL);
    }

    private static int eggIntervalTicks() {
        return NestsDensConfig.nestEggIntervalTicks();
    }

    private static int treatIntervalReductionTicks() {
        // A fifth of the configured interval, rounded, with the interval read at each call.
        return (int) Math.round(eggIntervalTicks() * 0.2);
    }

    /**
     * Sending the same old and new state makes the level resend this block entity's data to
     * clients through getUpdatePacket.
     */
    private void sendUpdates() {
        if (level != null) {
            final BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registryLookup) {
        super.saveAdditional(tag, registryLookup);
        tag.putInt(NEXT_EGG_TIME_TAG, nextEggTime);
        tag.putInt(LAST_TOUCHED_TIME_TAG, lastTouchedTime);

        // Species and form are written only while an egg is stored, and the treat count only when
        // it is positive. On load, any missing key falls back to null, NORMAL or 0.
        if (storedSpeciesId != null) {
            tag.putString(STORED_SPECIES_TAG, storedSpeciesId.toString());
            tag.putString(STORED_FORM_TAG, storedForm.getSerializedName());
        }

        if (treatItemId != null) {
            tag.putString(TREAT_ITEM_TAG, treatItemId.toString());
        }
        if (treatCount > 0) {
            tag.putInt(TREAT_COUNT_TAG, treatCount);
        }
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registryLookup) {
        super.loadAdditional(tag, registryLookup);
        nextEggTime = tag.getInt(NEXT_EGG_TIME_TAG);
        lastTouchedTime = tag.getInt(LAST_TOUCHED_TIME_TAG);
        // tryParse returns null for a malformed id, so a corrupt species string loads as an empty
        // nest.
        storedSpeciesId = tag.contains(STORED_SPECIES_TAG) ? ResourceLocation.tryParse(tag.getString(STORED_SPECIES_TAG)) : null;
        storedForm = tag.contains(STORED_FORM_TAG) ? parseDenForm(tag.getString(STORED_FORM_TAG)) : DenForm.NORMAL;
        treatItemId = tag.contains(TREAT_ITEM_TAG) ? ResourceLocation.tryParse(tag.getString(TREAT_ITEM_TAG)) : null;
        treatCount = tag.getInt(TREAT_COUNT_TAG);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registryLookup) {
        final CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registryLookup);
        return tag;
    }

    public void handleUpdateTag(final CompoundTag tag, final HolderLookup.Provider registryLookup) {
        loadAdditional(tag, registryLookup);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Accepts either the enum constant name or its serialized name, ignoring case. Any unknown
     * value becomes NORMAL.
     */
    private static DenForm parseDenForm(final String value) {
        for (final DenForm form : DenForm.values()) {
            if (form.name().equalsIgnoreCase(value) || form.getSerializedName().equalsIgnoreCase(value)) {
                return form;
            }
        }
        return DenForm.NORMAL;
    }
}
