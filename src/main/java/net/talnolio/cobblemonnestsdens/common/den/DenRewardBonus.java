/*
 * Carries an egg's reward bonus (boosted IV and EV stats, a shiny flag and the form) and moves it
 * between rewards, NBT, item stacks and Pokémon. save and read form an NBT round trip under four
 * fixed keys, and saveToStack and readFromStack wrap that in the item's custom data component.
 * applyTo changes an existing Pokémon, while applyToProperties returns a modified copy of spawn
 * properties. strength gives a single number for comparing bonuses.
 */
package net.talnolio.cobblemonnestsdens.common.den;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public record DenRewardBonus(List<Stat> boostedIvs, List<Stat> boostedEvs, boolean shinyBoosted, DenForm form) {
	/**
	 * NBT keys; they are merged into the item's custom data alongside any other keys there.
	 */
	private static final String RARITY_TAG = "Rarity";
	private static final String BOOSTED_IVS_TAG = "BoostedIvs";
	private static final String BOOSTED_EVS_TAG = "BoostedEvs";
	private static final String SHINY_BOOST_TAG = "ShinyBoost";

	public static DenRewardBonus fromReward(DenEggReward reward) {
		return new DenRewardBonus(reward.boostedIvs(), reward.boostedEvs(), reward.shinyBoosted(), reward.form());
	}

	/**
	 * An empty stack yields empty; otherwise the stack's custom data, or a blank tag, is parsed by
	 * read.
	 */
	public static Optional<DenRewardBonus> readFromStack(ItemStack stack) {
		if (stack.isEmpty()) {
			return Optional.empty();
		}

		return read(getOrCreateTag(stack));
	}

	/**
	 * Counts as present only if a rarity, either stat list, or a true shiny flag exists; missing
	 * parts then default to empty lists, false, and NORMAL.
	 */
	public static Optional<DenRewardBonus> read(CompoundTag tag) {
		if (!tag.contains(RARITY_TAG) && !tag.contains(BOOSTED_IVS_TAG) && !tag.contains(BOOSTED_EVS_TAG) && !tag.getBoolean(SHINY_BOOST_TAG)) {
			return Optional.empty();
		}

		return Optional.of(new DenRewardBonus(
				List.copyOf(readStats(tag, BOOSTED_IVS_TAG)),
				List.copyOf(readStats(tag, BOOSTED_EVS_TAG)),
				tag.getBoolean(SHINY_BOOST_TAG),
				readForm(tag)
		));
	}

	/**
	 * Empty lists and a false shiny flag are omitted, but rarity is always written, so a saved
	 * bonus always reads back as present.
	 */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		if (!this.boostedIvs.isEmpty()) {
			tag.put(BOOSTED_IVS_TAG, saveStats(this.boostedIvs));
		}
		if (!this.boostedEvs.isEmpty()) {
			tag.put(BOOSTED_EVS_TAG, saveStats(this.boostedEvs));
		}
		if (this.shinyBoosted) {
			tag.putBoolean(SHINY_BOOST_TAG, true);
		}
		tag.putString(RARITY_TAG, this.form.getSerializedName());
		return tag;
	}

	/**
	 * Existing custom data keys are kept and only the bonus keys overwritten; the glint override
	 * is set true for any non-NORMAL form and explicitly false for NORMAL.
	 */
	public void saveToStack(ItemStack stack) {
		CompoundTag tag = getOrCreateTag(stack);
		CompoundTag bonusTag = this.save();
		for (String key : bonusTag.getAllKeys()) {
			tag.put(key, bonusTag.get(key));
		}
		saveTag(stack, tag);
		stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, this.form != DenForm.NORMAL);
	}

	public void applyTo(Pokemon pokemon) {
		for (Stat stat : this.boostedIvs) {
			// Sets each boosted IV and EV to its maximum; shiny is only ever turned on, never off.
			pokemon.setIV(stat, IVs.MAX_VALUE);
		}
		for (Stat stat : this.boostedEvs) {
			pokemon.setEV(stat, EVs.MAX_STAT_VALUE);
		}
		if (this.shinyBoosted) {
			pokemon.setShiny(true);
		}
	}

	/**
	 * Works on a copy so the caller's properties stay unchanged, creating IVs or EVs objects when
	 * the copy has none.
	 */
	public PokemonProperties applyToProperties(PokemonProperties properties) {
		PokemonProperties modified = properties.copy();

		if (!this.boostedIvs.isEmpty()) {
			IVs ivs = modified.getIvs();
			if (ivs == null) {
				ivs = new IVs();
				modified.setIvs(ivs);
			}
			for (Stat stat : this.boostedIvs) {
				ivs.set(stat, IVs.MAX_VALUE);
			}
		}

		if (!this.boostedEvs.isEmpty()) {
			EVs evs = modified.getEvs();
			if (evs == null) {
				evs = new EVs();
				modified.setEvs(evs);
			}
			for (Stat stat : this.boostedEvs) {
				evs.set(stat, EVs.MAX_STAT_VALUE);
			}
		}

		if (this.shinyBoosted) {
			modified.setShiny(true);
		}

		return modified;
	}

	/**
	 * Form ordinal times 100 plus the boosted stat counts plus 10 for shiny; for example, EPIC
	 * with 2 IVs, 1 EV and shiny gives 200 + 3 + 10 = 213.
	 */
	public int strength() {
		return this.form.ordinal() * 100
				+ this.boostedIvs.size()
				+ this.boostedEvs.size()
				+ (this.shinyBoosted ? 10 : 0);
	}

	/**
	 * Returns a copy, so edits only reach the stack after saveTag writes it back.
	 */
	private static CompoundTag getOrCreateTag(ItemStack stack) {
		CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
		return customData == null ? new CompoundTag() : customData.copyTag();
	}

	private static void saveTag(ItemStack stack, CompoundTag tag) {
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	private static ListTag saveStats(Iterable<Stat> stats) {
		ListTag listTag = new ListTag();
		for (Stat stat : stats) {
			// Stats are written as their lowercased string form, which readStats matches
			// case-insensitively.
			listTag.add(StringTag.valueOf(stat.toString().toLowerCase()));
		}
		return listTag;
	}

	private static List<Stat> readStats(CompoundTag tag, String key) {
		List<Stat> stats = new ArrayList<>();
		if (!tag.contains(key)) {
			return stats;
		}

		// Names that match no permanent stat are silently skipped.
		ListTag listTag = tag.getList(key, StringTag.TAG_STRING);
		for (int index = 0; index < listTag.size(); index++) {
			String name = listTag.getString(index);
			for (Stat stat : Stats.Companion.getPERMANENT()) {
				if (stat.toString().equalsIgnoreCase(name)) {
					stats.add(stat);
					break;
				}
			}
		}
		return stats;
	}

	/**
	 * Accepts either the enum name or the serialized name, ignoring case; an absent or unknown
	 * value falls back to NORMAL.
	 */
	private static DenForm readForm(CompoundTag tag) {
		if (!tag.contains(RARITY_TAG)) {
			return DenForm.NORMAL;
		}

		for (DenForm form : DenForm.values()) {
			String value = tag.getString(RARITY_TAG);
			if (form.name().equalsIgnoreCase(value) || form.getSerializedName().equalsIgnoreCase(value)) {
				return form;
			}
		}

		return DenForm.NORMAL;
	}
}
