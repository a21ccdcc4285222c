/*
 * Picks a guardian species for a den from the spawn candidates that the nest egg resolver finds
 * for a player and position. Candidates whose species labels mark them as legendary, mythical,
 * ultra or paradox are dropped. The rest are cut to a random sample of at most ten, and one of
 * those is returned at random, or null if nothing remains.
 */
package net.talnolio.cobblemonnestsdens.common.den;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.talnolio.cobblemonnestsdens.common.nest.NestEggCandidate;
import net.talnolio.cobblemonnestsdens.common.nest.NestEggResolver;
import net.talnolio.cobblemonnestsdens.common.nest.NestEggSelection;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class DenGuardianResolver {
	private DenGuardianResolver() {
	}

	public static Species resolve(ServerPlayer player, BlockPos pos, RandomSource random) {
		return resolve(player, player.serverLevel(), pos, random);
	}

	/**
	 * Returns null when no eligible candidate exists, so callers must handle a missing guardian.
	 */
	public static Species resolve(ServerPlayer player, ServerLevel level, BlockPos pos, RandomSource random) {
		NestEggSelection selection = NestEggResolver.resolveSpawnCandidates(player, level, pos, random);
		List<NestEggCandidate> eligible = selection.candidates().stream()
				.filter(candidate -> isEligible(candidate.species()))
				.toList();
		if (eligible.isEmpty()) {
			return null;
		}

		// Sampling ten without replacement and then picking one still gives each eligible
		// candidate an equal chance.
		List<NestEggCandidate> sample = sampleCandidates(eligible, random, 10);
		return sample.get(random.nextInt(sample.size())).species();
	}

	/**
	 * Returns the input list itself when it is already small enough; otherwise it removes random
	 * entries from a copy until sampleSize are taken.
	 */
	private static List<NestEggCandidate> sampleCandidates(List<NestEggCandidate> candidates, RandomSource random, int sampleSize) {
		if (candidates.size() <= sampleSize) {
			return candidates;
		}

		List<NestEggCandidate> remaining = new ArrayList<>(candidates);
		List<NestEggCandidate> sample = new ArrayList<>(sampleSize);
		while (!remaining.isEmpty() && sample.size() < sampleSize) {
			sample.add(remaining.remove(random.nextInt(remaining.size())));
		}
		return sample;
	}

	/**
	 * Matches are lowercased substring checks, so any label merely containing one of the words,
	 * like one with a suffix, excludes the species; a species with no labels passes.
	 */
	private static boolean isEligible(Species species) {
		return species.getLabels().stream()
				.map(label -> label.toLowerCase(Locale.ROOT))
				.noneMatch(label -> label.contains("legendary")
						|| label.contains("mythical")
						|| label.contains("ultra")
						|| label.contains("paradox"));
	}
}
