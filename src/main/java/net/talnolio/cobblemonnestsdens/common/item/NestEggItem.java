/*
 * Implements a hatchable egg item whose custom data records a species, the player's
 * movement-statistic total at creation, the progress so far and the distance needed. Den and
 * legendary-nest rewards add stored IV, EV and shiny boosts, plus a rarity that sets the glint,
 * the tooltip colour and the model. On each server inventory tick the player's current travel
 * total is compared with the stored baseline, the difference is added to progress, and hatch runs
 * once progress reaches the requirement; hatchNow skips the walking. Hatching builds a level 1
 * Pokémon, applies the boosts, then stores it in the party or PC or spawns it beside the player.
 */
package net.talnolio.cobblemonnestsdens.common.item;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.item.PokeBallItem;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;

import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.den.DenEggReward;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;

public class NestEggItem extends Item {
    /**
     * Keys inside the stack's custom data compound; every distance stored under them is in
     * centimetres.
     */
    private static final String SPECIES_TAG = "Species";
    private static final String PROGRESS_CM_TAG = "ProgressCm";
    private static final String LAST_DISTANCE_CM_TAG = "LastDistanceCm";
    private static final String REQUIRED_DISTANCE_CM_TAG = "RequiredDistanceCm";
    private static final String RARITY_TAG = "Rarity";
    private static final String BOOSTED_IVS_TAG = "BoostedIvs";
    private static final String BOOSTED_EVS_TAG = "BoostedEvs";
    private static final String SHINY_BOOST_TAG = "ShinyBoost";
    private static final String LEGENDARY_APPEARANCE_TAG = "LegendaryAppearance";
    /**
     * One step counts as 100 cm of travel, so a config value of 5000 steps means 500000 cm.
     */
    private static final int CENTIMETRES_PER_STEP = 100;
    /**
     * Progress is written back only once at least 400 cm of new travel have built up since the
     * stored baseline, unless another trigger in inventoryTick forces a write.
     */
    private static final int PROGRESS_SYNC_BATCH_CM = CENTIMETRES_PER_STEP * 4;

    public NestEggItem(Properties properties) {
        // A stack size of one gives each egg its own progress data.
        super(properties.stacksTo(1));
    }

    /**
     * Builds a plain egg with progress at zero. The baseline is the player's current travel total,
     * so distance covered before creation never counts. The requirement saved here ignores Flame
     * Body, and inventoryTick replaces it while a Flame Body Pokémon is in the party. Model data
     * comes from the species' primary type.
     */
    public static ItemStack create(Species species, ServerPlayer player, Item item) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = new CompoundTag();
        tag.putString(SPECIES_TAG, species.getResourceIdentifier().toString());
        tag.putInt(PROGRESS_CM_TAG, 0);
        tag.putInt(LAST_DISTANCE_CM_TAG, getTotalTravelDistanceCm(player));
        tag.putInt(REQUIRED_DISTANCE_CM_TAG, getRequiredDistanceCm(species, false));

        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, buildDisplayName(species));
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(resolveAppearance(species).modelData()));

        return stack;
    }

    public static ItemStack createDenReward(DenEggReward reward, ServerPlayer player, Item item) {
        return createDenReward(reward, player, item, false);
    }

    public static ItemStack createLegendaryNestReward(DenEggReward reward, ServerPlayer player, Item item) {
        return createDenReward(reward, player, item, true);
    }

    /**
     * Starts from create, then adds the reward's boosts and rarity. getOrCreateTag hands back a
     * copy, so edits take effect only through saveTag. The legendary flag is added after the first
     * save and therefore needs a second one. Glint is on for every form except NORMAL.
     */
    private static ItemStack createDenReward(DenEggReward reward, ServerPlayer player, Item item, boolean legendaryAppearance) {
        ItemStack stack = create(reward.species(), player, item);
        CompoundTag tag = getOrCreateTag(stack);

        if (!reward.boostedIvs().isEmpty()) {
            tag.put(BOOSTED_IVS_TAG, saveStats(reward.boostedIvs()));
        }

        if (!reward.boostedEvs().isEmpty()) {
            tag.put(BOOSTED_EVS_TAG, saveStats(reward.boostedEvs()));
        }

        if (reward.shinyBoosted()) {
            tag.putBoolean(SHINY_BOOST_TAG, true);
        }

        // Saved as the lowercase enum name, e.g. EPIC becomes 'epic'; getRarity upper-cases it
        // again when reading.
        tag.putString(RARITY_TAG, reward.form().name().toLowerCase());

        saveTag(stack, tag);

        if (legendaryAppearance) {
            tag.putBoolean(LEGENDARY_APPEARANCE_TAG, true);
            saveTag(stack, tag);
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(NestEggAppearance.LEGENDARY.modelData()));
        }
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, reward.form() != DenForm.NORMAL);
        stack.set(DataComponents.CUSTOM_NAME, buildDisplayName(reward.species()));

        return stack;
    }

    /**
     * Stacks without a resolvable species get only the default tooltip. Other stacks show a
     * description, the rarity in its colour and a coarse hatch estimate. Type and species lines
     * appear only when the dev flag is set.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        Species species = getSpecies(stack);

        if (species == null) {
            return;
        }

        tooltipComponents.add(Component.translatable("tooltip.cobblemonnestsdens.nest_egg.description").setStyle(Style.EMPTY.withColor(0xCFCFCF)));
        tooltipComponents.add(getRarityMessage(stack).withStyle(Style.EMPTY.withColor(getRarityColour(stack))));
        tooltipComponents.add(getHatchProgressMessage(stack, species).withStyle(Style.EMPTY.withColor(0xCFCFCF)));

        if (NestsAndDens.isDev) {
            tooltipComponents.add(Component.translatable("tooltip.cobblemonnestsdens.nest_egg.type", formatTypeName(species)).setStyle(Style.EMPTY.withColor(0xCFCFCF)));
            tooltipComponents.add(Component.translatable("tooltip.cobblemonnestsdens.nest_egg.pokemon", species.getTranslatedName()).setStyle(Style.EMPTY.withColor(0xCFCFCF)));
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);

        // Progress is tracked only on the server and only for player holders.
        if (level.isClientSide() || !(entity instanceof ServerPlayer player)) {
            return;
        }

        Species species = getSpecies(stack);

        if (species == null) {
            return;
        }

        CompoundTag tag = getOrCreateTag(stack);
        // Runs before the distance check, so rarity visuals are corrected even while the player
        // stands still.
        syncRarityVisuals(stack, tag, species);
        int totalDistance = getTotalTravelDistanceCm(player);
        // A stack lacking the baseline treats the current total as its baseline, so it gains
        // nothing this tick.
        int lastDistance = tag.contains(LAST_DISTANCE_CM_TAG) ? tag.getInt(LAST_DISTANCE_CM_TAG) : totalDistance;
        // Clamped at zero, so a travel total below the baseline never reduces progress.
        int delta = Math.max(0, totalDistance - lastDistance);

        if (delta <= 0) {
            return;
        }

        // Flame Body in any party slot cuts the requirement to three quarters; it is checked again
        // on each tick that has movement.
        boolean hasFlameBody = hasFlameBodyInParty(player);
        int requiredDistance = getRequiredDistanceCm(species, hasFlameBody);
        // Progress counts from the stored baseline, so unsaved movement from earlier ticks is
        // included, and it is capped at the requirement. Example: stored 1000, baseline 20000 and
        // total 20300 give a delta of 300 and progress of 1300.
        int progress = Math.min(requiredDistance, tag.getInt(PROGRESS_CM_TAG) + delta);
        // Writes are batched. With 300 cm of new travel and no other trigger nothing is saved, the
        // baseline stays put, and the delta keeps growing until it reaches 400 cm. Reaching the
        // requirement, or a change in the requirement such as Flame Body joining or leaving the
        // party, also forces a write.
        boolean shouldSync = delta >= PROGRESS_SYNC_BATCH_CM
                || progress >= requiredDistance
                || tag.getInt(REQUIRED_DISTANCE_CM_TAG) != requiredDistance;

        if (!shouldSync) {
            return;
        }

        // The offhand is compared by reference against this stack; isSelected covers the main
        // hand.
        boolean isHeld = isSelected || player.getOffhandItem() == stack;

        // A held egg gets no write-back, so its stored progress and baseline stay unchanged. That
        // travel is counted once the egg leaves the hand, because delta is still measured from the
        // old baseline. Each field is rewritten only when it differs.
        if (!isHeld) {
            boolean changed = false;

            if (tag.getInt(PROGRESS_CM_TAG) != progress) {
                tag.putInt(PROGRESS_CM_TAG, progress);
                changed = true;
            }

            if (tag.getInt(LAST_DISTANCE_CM_TAG) != totalDistance) {
                tag.putInt(LAST_DISTANCE_CM_TAG, totalDistance);
                changed = true;
            }

            if (tag.getInt(REQUIRED_DISTANCE_CM_TAG) != requiredDistance) {
                tag.putInt(REQUIRED_DISTANCE_CM_TAG, requiredDistance);
                changed = true;
            }

            if (changed) {
                saveTag(stack, tag);
            }
        }

        // The hatch below can run whether or not the egg is held.
        if (progress < requiredDistance) {
            return;
        }

        hatch(stack, player, species);
    }

    /**
     * Hatches at once regardless of progress. Returns false, leaving the stack untouched, only
     * when no species can be read from it.
     */
    public static boolean hatchNow(ItemStack stack, ServerPlayer player) {
        Species species = getSpecies(stack);

        if (species == null) {
            return false;
        }

        hatch(stack, player, species);
        return true;
    }

    /**
     * Builds the Pokémon from the species identifier alone, forces level 1, and applies the stored
     * den boosts before deciding where it goes.
     */
    private static void hatch(ItemStack stack, ServerPlayer player, Species species) {
        Pokemon pokemon = PokemonProperties.Companion.parse(species.getResourceIdentifier().toString()).create(player);
        pokemon.setLevel(1);
        applyStoredDenBonuses(stack, pokemon);

        PokeBallSelection pokeBallSelection = findPokeBall(player);
        // Space is checked before a ball is chosen, so no ball is used when the party and PC are
        // both full.
        boolean hasStorageSpace = hasStorageSpace(player);
        boolean caught = false;

        // When the config does not require a ball, a standard Poké Ball is recorded and no item is
        // used.
        if (hasStorageSpace && !NestsDensConfig.requirePokeBallForEggHatchCapture()) {
            pokemon.setCaughtBall(PokeBalls.INSTANCE.getPOKE_BALL());
            caught = tryStorePokemon(player, pokemon);
        } else if (pokeBallSelection != null && hasStorageSpace) {
            // Otherwise the first Poké Ball found is recorded, and one ball is removed from that
            // stack only after storing succeeds.
            pokemon.setCaughtBall(pokeBallSelection.item().getPokeBall());

            if (tryStorePokemon(player, pokemon)) {
                pokeBallSelection.stack().shrink(1);
                caught = true;
            }
        }

        // If nothing could store the Pokémon, the same level 1 Pokémon, with its den bonuses, is
        // spawned at the player's feet.
        if (!caught) {
            PokemonEntity pokemonEntity = new PokemonEntity(player.level(), pokemon);
            pokemonEntity.setPos(player.getX(), player.getY(), player.getZ());
            player.level().addFreshEntity(pokemonEntity);
        }

        // The egg is consumed in every outcome, including a spawned Pokémon.
        stack.shrink(1);
        player.displayClientMessage(Component.literal("Your nest egg hatched into ").append(species.getTranslatedName()).append(Component.literal("!")), true);
    }

    /**
     * Tries the party first and falls back to the PC when the party rejects the Pokémon.
     */
    private static boolean tryStorePokemon(ServerPlayer player, Pokemon pokemon) {
        PlayerPartyStore partyStore = Cobblemon.INSTANCE.getStorage().getParty(player);

        if (partyStore.add(pokemon)) {
            return true;
        }

        PCStore pcStore = Cobblemon.INSTANCE.getStorage().getPC(player);
        return pcStore.add(pokemon);
    }

    /**
     * Follows the same order as tryStorePokemon: party first, then PC. Returns true when either
     * has a free position.
     */
    private static boolean hasStorageSpace(ServerPlayer player) {
        PlayerPartyStore partyStore = Cobblemon.INSTANCE.getStorage().getParty(player);

        if (partyStore.getFirstAvailablePosition() != null) {
            return true;
        }

        PCStore pcStore = Cobblemon.INSTANCE.getStorage().getPC(player);
        return pcStore.getFirstAvailablePosition() != null;
    }

    /**
     * Matches ability names ignoring spaces and case, so 'Flame Body' and 'flamebody' both count;
     * empty slots and missing abilities are skipped.
     */
    private boolean hasFlameBodyInParty(ServerPlayer player) {
        PlayerPartyStore partyStore = Cobblemon.INSTANCE.getStorage().getParty(player);

        for (int index = 0; index < partyStore.size(); index++) {
            Pokemon pokemon = partyStore.get(index);
            
            if (pokemon != null && pokemon.getAbility() != null) {
                String abilityName = pokemon.getAbility().getName();
                if (abilityName != null && abilityName.replace(" ", "").equalsIgnoreCase("flamebody")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Example: 5000 configured steps give 500000 cm, or 375000 cm with Flame Body. Multiplying
     * before dividing keeps the quarter exact, since every base distance is a multiple of 100.
     */
    private static int getRequiredDistanceCm(Species species, boolean hasFlameBody) {
        int baseSteps = NestsDensConfig.averageEggHatchSteps();
        int baseDistance = baseSteps * CENTIMETRES_PER_STEP;
        
        return hasFlameBody ? (baseDistance * 3) / 4 : baseDistance;
    }

    /**
     * Sums the walking, sprinting, crouching, climbing, flying and swimming statistics in
     * centimetres; no other way of moving is counted.
     */
    private static int getTotalTravelDistanceCm(ServerPlayer player) {
        return player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.WALK_ONE_CM)
                + player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.SPRINT_ONE_CM)
                + player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.CROUCH_ONE_CM)
                + player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.CLIMB_ONE_CM)
                + player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.FLY_ONE_CM)
                + player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM, net.minecraft.stats.Stats.SWIM_ONE_CM);
    }

    /**
     * Returns a copy of the custom data, or a new empty compound; edits reach the stack only
     * through saveTag.
     */
    private static CompoundTag getOrCreateTag(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        return customData == null ? new CompoundTag() : customData.copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Returns null when the species key is missing or the stored string is not a valid resource
     * location. Otherwise it returns whatever the species registry gives for that identifier.
     */
    private static Species getSpecies(ItemStack stack) {
        CompoundTag tag = getOrCreateTag(stack);

        if (!tag.contains(SPECIES_TAG)) {
            return null;
        }

        ResourceLocation speciesId = ResourceLocation.tryParse(tag.getString(SPECIES_TAG));
        return speciesId == null ? null : PokemonSpecies.INSTANCE.getByIdentifier(speciesId);
    }

    /**
     * Each listed stat gets the maximum IV or EV value, and the shiny flag forces shininess. A
     * stack without these keys leaves the Pokémon as generated.
     */
    private static void applyStoredDenBonuses(ItemStack stack, Pokemon pokemon) {
        CompoundTag tag = getOrCreateTag(stack);

        for (Stat stat : readStats(tag, BOOSTED_IVS_TAG)) {
            pokemon.setIV(stat, IVs.MAX_VALUE);
        }

        for (Stat stat : readStats(tag, BOOSTED_EVS_TAG)) {
            pokemon.setEV(stat, EVs.MAX_STAT_VALUE);
        }

        if (tag.getBoolean(SHINY_BOOST_TAG)) {
            pokemon.setShiny(true);
        }
    }

    /**
     * Stores each stat as its lowercased string form, which readStats matches back.
     */
    private static ListTag saveStats(Iterable<Stat> stats) {
        ListTag listTag = new ListTag();

        for (Stat stat : stats) {
            listTag.add(StringTag.valueOf(stat.toString().toLowerCase()));
        }

        return listTag;
    }

    /**
     * Matches each stored name case-insensitively against the permanent stats and takes the first
     * match. Names that match none are dropped, and a missing key yields an empty list.
     */
    private static List<Stat> readStats(CompoundTag tag, String key) {
        List<Stat> stats = new ArrayList<>();

        if (!tag.contains(key)) {
            return stats;
        }

        ListTag listTag = tag.getList(key, Tag.TAG_STRING);

        for (int index = 0; index < listTag.size(); index++) {
            String name = listTag.getString(index);

            for (Stat stat : com.cobblemon.mod.common.api.pokemon.stats.Stats.Companion.getPERMANENT()) {
                if (stat.toString().equalsIgnoreCase(name)) {
                    stats.add(stat);
                    break;
                }
            }
        }

        return stats;
    }

    /**
     * The name is built from the primary type, e.g. a Fire species passes 'Fire' to the
     * translation.
     */
    private static Component buildDisplayName(Species species) {
        return Component.translatable("item.cobblemonnestsdens.nest_egg.named", formatTypeName(species));
    }

    public static ItemStack createRenderStack(Species species, Item item) {
        return createRenderStack(species, item, DenForm.NORMAL, false);
    }

    public static ItemStack createRenderStack(Species species, Item item, DenForm rarity) {
        return createRenderStack(species, item, rarity, false);
    }

    public static ItemStack createLegendaryRenderStack(Species species, Item item) {
        return createRenderStack(species, item, DenForm.LEGENDARY, true);
    }

    /**
     * Builds a display-only stack with no species, progress or distance data. Custom data and
     * glint are added only for rarities other than NORMAL, so a NORMAL stack carries just its
     * model data and name.
     */
    private static ItemStack createRenderStack(Species species, Item item, DenForm rarity, boolean legendaryAppearance) {
        ItemStack stack = new ItemStack(item);
        NestEggAppearance appearance = legendaryAppearance
                ? NestEggAppearance.LEGENDARY
                : resolveAppearance(species);
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(appearance.modelData()));
        stack.set(DataComponents.CUSTOM_NAME, buildDisplayName(species));

        if (rarity != DenForm.NORMAL) {
            CompoundTag tag = new CompoundTag();
            tag.putString(RARITY_TAG, rarity.name().toLowerCase());

            if (legendaryAppearance) {
                tag.putBoolean(LEGENDARY_APPEARANCE_TAG, true);
            }

            saveTag(stack, tag);
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }

        return stack;
    }

    /**
     * Missing or unrecognised rarity strings fall back to NORMAL instead of throwing.
     */
    private static DenForm getRarity(ItemStack stack) {
        CompoundTag tag = getOrCreateTag(stack);

        if (!tag.contains(RARITY_TAG)) {
            return DenForm.NORMAL;
        }

        try {
            return DenForm.valueOf(tag.getString(RARITY_TAG).toUpperCase());
        } catch (IllegalArgumentException exception) {
            return DenForm.NORMAL;
        }
    }

    private static MutableComponent getRarityMessage(ItemStack stack) {
        DenForm rarity = getRarity(stack);

        return Component.translatable("tooltip.cobblemonnestsdens.nest_egg.rarity." + rarity.getSerializedName());
    }

    /**
     * Picks one text colour per rarity form for the tooltip line.
     */
    private static int getRarityColour(ItemStack stack) {
        return switch (getRarity(stack)) {
            case NORMAL -> 0xCFCFCF;
            case RARE -> 0x72F0A0;
            case EPIC -> 0xB978FF;
            case LEGENDARY -> 0xFFD76A;
        };
    }

    private static NestEggAppearance resolveAppearance(Species species) {
        return NestEggAppearance.fromPrimaryType(species.getPrimaryType());
    }

    /**
     * Touches only stacks that carry a rarity. Model data is rewritten only when it differs from
     * the expected appearance, while the glint is set to match the rarity on every call.
     */
    private static void syncRarityVisuals(ItemStack stack, CompoundTag tag, Species species) {
        if (!tag.contains(RARITY_TAG)) {
            return;
        }

        DenForm rarity = getRarity(stack);

        NestEggAppearance appearance = tag.getBoolean(LEGENDARY_APPEARANCE_TAG)
                ? NestEggAppearance.LEGENDARY
                : resolveAppearance(species);

        int expectedModelData = appearance.modelData();
        CustomModelData currentModelData = stack.get(DataComponents.CUSTOM_MODEL_DATA);

        if (currentModelData == null || currentModelData.value() != expectedModelData) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(expectedModelData));
        }

        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, rarity != DenForm.NORMAL);
    }

    private static String formatTypeName(Species species) {
        ElementalType primaryType = species.getPrimaryType();

        // A missing or blank type name falls back to the NORMAL appearance's model suffix.
        if (primaryType == null || primaryType.getName() == null || primaryType.getName().isBlank()) {
            return NestEggAppearance.NORMAL.modelSuffix();
        }

        String typeName = primaryType.getName();
        // Example: 'FIRE' or 'fire' becomes 'Fire'.
        return Character.toUpperCase(typeName.charAt(0)) + typeName.substring(1).toLowerCase();
    }

    /**
     * Maps remaining cycles to one of five phrases: 0 or fewer is ready, then 1 to 5, 6 to 10, 11
     * to 40, and more than 40.
     */
    private static MutableComponent getHatchProgressMessage(ItemStack stack, Species species) {
        int remainingCycles = getRemainingEggCycles(stack, species);
        final String key;

        if (remainingCycles <= 0) {
            key = "tooltip.cobblemonnestsdens.nest_egg.hatch_ready_now";
        } else if (remainingCycles <= 5) {
            key = "tooltip.cobblemonnestsdens.nest_egg.hatch_very_close";
        } else if (remainingCycles <= 10) {
            key = "tooltip.cobblemonnestsdens.nest_egg.hatch_close";
        } else if (remainingCycles <= 40) {
            key = "tooltip.cobblemonnestsdens.nest_egg.hatch_far";
        } else {
            key = "tooltip.cobblemonnestsdens.nest_egg.hatch_very_far";
        }

        return Component.translatable(key);
    }

    /**
     * Uses the stored requirement when present, else the base requirement without Flame Body.
     */
    private static int getRemainingEggCycles(ItemStack stack, Species species) {
        CompoundTag tag = getOrCreateTag(stack);
        int progress = Math.max(0, tag.getInt(PROGRESS_CM_TAG));
        int requiredDistance = tag.contains(REQUIRED_DISTANCE_CM_TAG)
                ? tag.getInt(REQUIRED_DISTANCE_CM_TAG)
                : getRequiredDistanceCm(species, false);
        int remainingDistance = Math.max(0, requiredDistance - progress);
        
        // One cycle is 255 steps, or 25500 cm.
        int cycleDistance = 255 * CENTIMETRES_PER_STEP;

        // Ceiling division, so any remaining distance counts as at least one cycle. Example: 30000
        // cm left gives (30000 + 25499) / 25500 = 2 cycles.
        return (remainingDistance + cycleDistance - 1) / cycleDistance;
    }

    private static int getRemainingSteps(ItemStack stack, Species species) {
        CompoundTag tag = getOrCreateTag(stack);
        int progress = Math.max(0, tag.getInt(PROGRESS_CM_TAG));
        int requiredDistance = tag.contains(REQUIRED_DISTANCE_CM_TAG)
                ? tag.getInt(REQUIRED_DISTANCE_CM_TAG)
                : getRequiredDistanceCm(species, false);
        int remainingDistance = Math.max(0, requiredDistance - progress);

        return (remainingDistance + CENTIMETRES_PER_STEP - 1) / CENTIMETRES_PER_STEP;
    }

    /**
     * Scans the main inventory first, then the offhand, and returns the first non-empty Poké Ball
     * stack. That stack is the live inventory entry, so shrinking it removes a ball from the
     * player.
     */
    private static PokeBallSelection findPokeBall(ServerPlayer player) {
        for (ItemStack inventoryStack : player.getInventory().items) {
            if (!inventoryStack.isEmpty() && inventoryStack.getItem() instanceof PokeBallItem pokeBallItem) {
                return new PokeBallSelection(inventoryStack, pokeBallItem);
            }
        }

        for (ItemStack offhandStack : player.getInventory().offhand) {
            if (!offhandStack.isEmpty() && offhandStack.getItem() instanceof PokeBallItem pokeBallItem) {
                return new PokeBallSelection(offhandStack, pokeBallItem);
            }
        }

        return null;
    }

    /**
     * Pairs the inventory stack to shrink with its item, whose ball is recorded on the hatched
     * Pokémon.
     */
    private record PokeBallSelection(ItemStack stack, PokeBallItem item) {
    }
}
