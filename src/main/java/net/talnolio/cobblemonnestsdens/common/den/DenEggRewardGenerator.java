/*
 * Rolls the random parts of den and nest egg rewards. The den path first picks an upgraded form
 * with resolveRewardForm, then draws stat boosts sized by that form with resolveBoostCount, and
 * rolls shiny only at LEGENDARY. Nest paths either keep the given form with no shiny (standard) or
 * grant large fixed boosts at LEGENDARY (endangered). Every roll draws from the caller's
 * RandomSource, and the shuffles are seeded from it, so a seeded source gives repeatable rewards.
 */
package net.talnolio.cobblemonnestsdens.common.den;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.minecraft.util.RandomSource;

public final class DenEggRewardGenerator {
	/**
	 * Per-attempt probabilities; the boost chances gate whether a form gets any stat boosts at
	 * all.
	 */
	private static final float NEXT_TIER_CHANCE = 0.10F;
	private static final float NEXT_TIER_CHANCE_PER_SEARCH = 0.05F;
	private static final float ENHANCED_NEXT_TIER_BONUS = 0.20F;
	private static final float RARE_BOOST_CHANCE = 0.55F;
	private static final float EPIC_BOOST_CHANCE = 0.80F;
	private static final float LEGENDARY_BOOST_CHANCE = 0.90F;
	private static final float LEGENDARY_SHINY_CHANCE = 0.35F;
	private static final float ENDANGERED_ULTRA_RARE_SHINY_CHANCE = 0.15F;
	private static final float ENDANGERED_LEGENDARY_SHINY_CHANCE = 0.50F;

	private DenEggRewardGenerator() {
	}

	public static DenEggReward create(Species species, DenForm form, boolean enhanced, RandomSource random) {
		return create(species, form, enhanced, random, 0);
	}

	/**
	 * Each prior search adds 0.05 to the upgrade chance, and negative counts are treated as zero;
	 * for example, 3 searches add 0.15.
	 */
	public static DenEggReward create(Species species, DenForm form, boolean enhanced, RandomSource random, int previousSearches) {
		float searchBonus = Math.max(0, previousSearches) * NEXT_TIER_CHANCE_PER_SEARCH;
		DenRewardBonus bonus = createBonus(form, enhanced, random, searchBonus);
		return new DenEggReward(species, bonus.boostedIvs(), bonus.boostedEvs(), bonus.shinyBoosted(), bonus.form());
	}

	public static DenRewardBonus createBonus(DenForm form, boolean enhanced, RandomSource random) {
		return createBonus(form, enhanced, random, 0.0F);
	}

	/**
	 * Random draws run in a fixed order: form upgrades, then the boost count, then the shuffle
	 * seed, then one coin per stat, then shiny; reordering changes results for a seeded source.
	 */
	public static DenRewardBonus createBonus(DenForm form, boolean enhanced, RandomSource random, float extraNextTierChance) {
		DenForm effectiveForm = resolveRewardForm(form, enhanced, random, extraNextTierChance);
		List<Stat> boostedIvs = new ArrayList<>();
		List<Stat> boostedEvs = new ArrayList<>();
		boolean shinyBoosted = false;

		int boostCount = resolveBoostCount(effectiveForm, random);
		if (boostCount > 0) {
			List<Stat> pool = new ArrayList<>(Stats.Companion.getPERMANENT());
			// The pool is copied before shuffling, so the shared PERMANENT collection is left
			// untouched; the copy is shuffled to pick distinct stats.
			Collections.shuffle(pool, new Random(random.nextLong()));
			for (int index = 0; index < boostCount && index < pool.size(); index++) {
				Stat stat = pool.get(index);
				// Each picked stat goes to IVs or to EVs, never both, so the two lists together
				// hold boostCount distinct stats.
				if (random.nextBoolean()) {
					boostedIvs.add(stat);
				} else {
					boostedEvs.add(stat);
				}
			}
		}
		if (effectiveForm == DenForm.LEGENDARY) {
			shinyBoosted = random.nextFloat() < LEGENDARY_SHINY_CHANCE;
		}

		return new DenRewardBonus(List.copyOf(boostedIvs), List.copyOf(boostedEvs), shinyBoosted, effectiveForm);
	}

	/**
	 * IVs get 5 distinct stats, or 6 for a legendary egg; EVs get 3 or 4 from an independent
	 * reshuffle, so the same stat can appear in both lists; the form is always LEGENDARY.
	 */
	public static DenEggReward createEndangeredNestReward(Species species, boolean legendaryEgg, RandomSource random) {
		List<Stat> pool = new ArrayList<>(Stats.Companion.getPERMANENT());
		Collections.shuffle(pool, new Random(random.nextLong()));
		List<Stat> boostedIvs = new ArrayList<>();
		List<Stat> boostedEvs = new ArrayList<>();
		int ivBoosts = legendaryEgg ? 6 : 5;
		int evBoosts = legendaryEgg ? 4 : 3;

		for (int index = 0; index < ivBoosts && index < pool.size(); index++) {
			boostedIvs.add(pool.get(index));
		}

		Collections.shuffle(pool, new Random(random.nextLong()));
		for (int index = 0; index < evBoosts && index < pool.size(); index++) {
			boostedEvs.add(pool.get(index));
		}

		boolean shinyBoosted = random.nextFloat() < (legendaryEgg ? ENDANGERED_LEGENDARY_SHINY_CHANCE : ENDANGERED_ULTRA_RARE_SHINY_CHANCE);
		return new DenEggReward(species, List.copyOf(boostedIvs), List.copyOf(boostedEvs), shinyBoosted, DenForm.LEGENDARY);
	}

	/**
	 * Keeps the given form without any upgrade roll and never sets shiny.
	 */
	public static DenEggReward createStandardNestReward(Species species, DenForm form, RandomSource random) {
		DenRewardBonus bonus = createFixedRarityBonus(form, random);
		return new DenEggReward(species, bonus.boostedIvs(), bonus.boostedEvs(), bonus.shinyBoosted(), bonus.form());
	}

	/**
	 * Config values are percent chances, stacked: with epic 5 and rare 20, rolls 0–4 give EPIC,
	 * 5–24 give RARE and 25–99 give NORMAL; an epic value of 100 or more always gives EPIC.
	 */
	public static DenForm rollStandardNestForm(RandomSource random) {
		int epicChance = NestsDensConfig.standardNestEpicEggChance();
		int rareChance = NestsDensConfig.standardNestRareEggChance();
		int roll = random.nextInt(100);
		if (roll < epicChance) {
			return DenForm.EPIC;
		}
		if (roll < Math.min(100, epicChance + rareChance)) {
			return DenForm.RARE;
		}
		return DenForm.NORMAL;
	}

	private static DenRewardBonus createFixedRarityBonus(DenForm form, RandomSource random) {
		List<Stat> boostedIvs = new ArrayList<>();
		List<Stat> boostedEvs = new ArrayList<>();
		int boostCount = resolveBoostCount(form, random);
		if (boostCount > 0) {
			List<Stat> pool = new ArrayList<>(Stats.Companion.getPERMANENT());
			Collections.shuffle(pool, new Random(random.nextLong()));
			for (int index = 0; index < boostCount && index < pool.size(); index++) {
				Stat stat = pool.get(index);
				if (random.nextBoolean()) {
					boostedIvs.add(stat);
				} else {
					boostedEvs.add(stat);
				}
			}
		}

		return new DenRewardBonus(List.copyOf(boostedIvs), List.copyOf(boostedEvs), false, form);
	}

	/**
	 * The chance is 0.10 plus the extra plus 0.20 when enhanced, capped at 1. Without enhancement
	 * at most one tier step happens. When enhanced, steps repeat with the chance halving each time
	 * until LEGENDARY or a failed roll; for example, 0.30, then 0.15, then 0.075.
	 */
	private static DenForm resolveRewardForm(DenForm baseForm, boolean enhanced, RandomSource random, float extraNextTierChance) {
		float upgradeChance = Math.min(1.0F, NEXT_TIER_CHANCE + Math.max(0.0F, extraNextTierChance) + (enhanced ? ENHANCED_NEXT_TIER_BONUS : 0.0F));
		DenForm effectiveForm = baseForm;

		while (effectiveForm != DenForm.LEGENDARY && random.nextFloat() < upgradeChance) {
			effectiveForm = switch (effectiveForm) {
				case NORMAL -> DenForm.RARE;
				case RARE -> DenForm.EPIC;
				case EPIC, LEGENDARY -> DenForm.LEGENDARY;
			};
			if (!enhanced) {
				break;
			}
			upgradeChance *= 0.50F;
		}

		return effectiveForm;
	}

	/**
	 * NORMAL gets none; RARE gets 1 with 55% chance; EPIC gets 4–6 with 80% chance; LEGENDARY gets
	 * 3–6 with 90% chance, otherwise zero.
	 */
	private static int resolveBoostCount(DenForm form, RandomSource random) {
		return switch (form) {
			case NORMAL -> 0;
			case RARE -> random.nextFloat() < RARE_BOOST_CHANCE ? 1 : 0;
			case EPIC -> random.nextFloat() < EPIC_BOOST_CHANCE ? 4 + random.nextInt(3) : 0;
			case LEGENDARY -> random.nextFloat() < LEGENDARY_BOOST_CHANCE ? 3 + random.nextInt(4) : 0;
		};
	}
}
