/*
 * Picks the species for an endangered nest egg and says whether it needs a legendary egg. With a
 * configured percent chance it first draws uniformly from the configured pool, keeping only
 * entries that parse, are known, are implemented and are first stage. If that roll fails or yields
 * nothing, it draws uniformly from the ten lowest-weighted hatchable candidates that
 * NestEggResolver finds near the position. If there are no nearby candidates, it tries the pool
 * once more and returns null when that is empty too.
 */
package net.talnolio.cobblemonnestsdens.common.nest;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class LegendaryNestEggResolver {
    /**
     * How many candidates from the low-weight tail are eligible for the nearby-spawn pick.
     */
    private static final int ULTRA_RARE_SAMPLE_SIZE = 10;

    private LegendaryNestEggResolver() {
    }

    public static Result resolve(ServerPlayer player, BlockPos pos, RandomSource random) {
        // nextInt(100) yields 0..99, so a configured chance of 25 enters this branch on 25 of 100
        // rolls; 0 never enters and 100 or more always does.
        if (random.nextInt(100) < NestsDensConfig.endangeredNestLegendaryEggChance()) {
            Species configuredSpecies = resolveConfiguredSpecialSpecies(random);
            if (configuredSpecies != null) {
                return new Result(configuredSpecies, usesLegendaryEgg(configuredSpecies));
            }
        }

        NestEggSelection selection = NestEggResolver.resolveHatchableSpawnCandidates(player, pos, random);
        List<NestEggCandidate> candidates = selection.candidates();
        if (candidates.isEmpty()) {
            // Also reached after a failed chance roll, so the pool gets a second, unconditional
            // try before the method returns null.
            Species configuredSpecies = resolveConfiguredSpecialSpecies(random);
            return configuredSpecies == null
                    ? null
                    : new Result(configuredSpecies, usesLegendaryEgg(configuredSpecies));
        }

        // Candidates are sorted by descending weight, so the tail holds the rarest species.
        int fromIndex = Math.max(0, candidates.size() - ULTRA_RARE_SAMPLE_SIZE);
        // With 25 candidates fromIndex is 15, so indices 15..24 are eligible; with 4 candidates it
        // clamps to 0 and all four are eligible.
        List<NestEggCandidate> ultraRareCandidates = candidates.subList(fromIndex, candidates.size());
        // The pick is uniform within the tail and is never flagged legendary; the hatchable filter
        // already drops legendary and mythical labels.
        return new Result(ultraRareCandidates.get(random.nextInt(ultraRareCandidates.size())).species(), false);
    }

    /**
     * Rebuilds the filtered pool on every call, so config edits take effect on the next resolve.
     */
    private static Species resolveConfiguredSpecialSpecies(RandomSource random) {
        List<Species> implementedSpecies = new ArrayList<>();
        for (String configuredId : NestsDensConfig.endangeredNestPokemonPool()) {
            // tryParse gives null rather than throwing, so a malformed entry is logged and skipped
            // without aborting the loop.
            ResourceLocation speciesId = ResourceLocation.tryParse(configuredId);
            if (speciesId == null) {
                NestsAndDens.LOGGER.warn("Ignoring invalid endangered nest pokemon id '{}'.", configuredId);
                continue;
            }

            Species species = PokemonSpecies.getByIdentifier(speciesId);
            if (species == null) {
                NestsAndDens.LOGGER.debug("Ignoring endangered nest pokemon id '{}' because Cobblemon has not implemented it.", configuredId);
                continue;
            }

            if (!species.getImplemented()) {
                NestsAndDens.LOGGER.debug("Ignoring endangered nest pokemon id '{}' because it is marked as not implemented.", configuredId);
                continue;
            }

            if (!isFirstStage(species)) {
                NestsAndDens.LOGGER.debug("Ignoring endangered nest pokemon id '{}' because it is not a first-stage species.", configuredId);
                continue;
            }

            implementedSpecies.add(species);
        }

        if (implementedSpecies.isEmpty()) {
            return null;
        }

        return implementedSpecies.get(random.nextInt(implementedSpecies.size()));
    }

    private static boolean isFirstStage(Species species) {
        // A species with no pre-evolution counts as first stage.
        return species.getPreEvolution() == null;
    }

    private static boolean usesLegendaryEgg(Species species) {
        // Labels are lower-cased and matched by substring, so any label containing either word
        // sets the flag.
        return species.getLabels().stream()
                .map(label -> label.toLowerCase(Locale.ROOT))
                .anyMatch(label -> label.contains("legendary") || label.contains("mythical"));
    }

    public record Result(Species species, boolean legendaryEgg) {
    }
}
