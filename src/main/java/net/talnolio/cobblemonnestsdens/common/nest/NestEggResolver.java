/*
 * Estimates which species could spawn around a block position by running Cobblemon's player
 * spawner against a zone centred there. It then returns the biome, a candidate list sorted by
 * descending weight, and an optional random pick. All public overloads feed one private resolve
 * and differ in three ways: whether only hatchable species are kept, whether positions are
 * narrowed to the target biome, and whether a preferred egg appearance biases the pick. A species'
 * weight is the sum, over buckets, of normalized bucket weight times selector probability times
 * the number of positions its spawn detail accepts.
 */
package net.talnolio.cobblemonnestsdens.common.nest;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import com.cobblemon.mod.common.api.spawning.SpawnCause;
import com.cobblemon.mod.common.api.spawning.SpawningZone;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.AreaSpawnablePosition;
import com.cobblemon.mod.common.api.spawning.position.calculators.SpawnablePositionCalculator;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner;
import com.cobblemon.mod.common.api.spawning.spawner.SpawningZoneInput;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.talnolio.cobblemonnestsdens.common.item.NestEggAppearance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class NestEggResolver {
    private NestEggResolver() {
    }

    public static NestEggSelection resolveAtPlayerPosition(ServerPlayer player) {
        return resolve(player, player.blockPosition(), player.getRandom());
    }

    public static NestEggSelection resolve(ServerPlayer player, BlockPos pos, RandomSource random) {
        // Hatchable species only, with no biome narrowing and no type preference.
        return resolve(player, player.serverLevel(), pos, random, null, 0.0F, true, false);
    }

    public static NestEggSelection resolveSpawnCandidates(ServerPlayer player, BlockPos pos, RandomSource random) {
        // Keeps every species, including evolved and restricted ones, and narrows to the target
        // biome when any position matches it.
        return resolve(player, player.serverLevel(), pos, random, null, 0.0F, false, true);
    }

    public static NestEggSelection resolveSpawnCandidates(ServerPlayer player, ServerLevel level, BlockPos pos, RandomSource random) {
        return resolve(player, level, pos, random, null, 0.0F, false, true);
    }

    public static NestEggSelection resolveHatchableSpawnCandidates(ServerPlayer player, BlockPos pos, RandomSource random) {
        return resolve(player, player.serverLevel(), pos, random, null, 0.0F, true, true);
    }

    public static NestEggSelection resolve(ServerPlayer player, BlockPos pos, RandomSource random, NestEggAppearance preferredType) {
        // A non-null preferred type gets a fixed 0.7 chance, so about 70 of 100 picks come from
        // matching candidates whenever any match.
        return resolve(player, player.serverLevel(), pos, random, preferredType, preferredType == null ? 0.0F : 0.7F, true, false);
    }

    public static NestEggSelection resolve(
            ServerPlayer player,
            BlockPos pos,
            RandomSource random,
            NestEggAppearance preferredType,
            float preferredChance
    ) {
        return resolve(player, player.serverLevel(), pos, random, preferredType, preferredChance, true, false);
    }

    private static NestEggSelection resolve(
            ServerPlayer player,
            ServerLevel level,
            BlockPos pos,
            RandomSource random,
            NestEggAppearance preferredType,
            float preferredChance,
            boolean hatchableOnly,
            boolean preferTargetBiome
    ) {
        // The biome key at pos is returned with the result and used to narrow positions.
        ResourceLocation biomeId = level.registryAccess()
                .registryOrThrow(Registries.BIOME)
                .getKey(level.getBiome(pos).value());

        // When the player has no spawner attached, a new one on the world spawn pool is used
        // instead.
        PlayerSpawner spawner = PlayerExtensionsKt.getSpawner(player);
        if (spawner == null) {
            spawner = new PlayerSpawner(player, CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL());
        }

        SpawnCause cause = new SpawnCause(spawner, player);
        SpawningZone zone = createNestZone(player, level, spawner, cause, pos);
        List<AreaSpawnablePosition> spawnablePositions = spawner.getResolver().resolve(
                spawner,
                SpawnablePositionCalculator.Companion.getPrioritizedAreaCalculators(),
                zone
        );
        // With no spawnable positions there can be no candidates, but the biome id is still
        // reported.
        if (spawnablePositions.isEmpty()) {
            return new NestEggSelection(biomeId, List.of(), Optional.empty());
        }
        // Narrowing applies only when at least one position lies in the target biome; otherwise
        // the full set is kept rather than emptied.
        if (preferTargetBiome) {
            List<AreaSpawnablePosition> matchingBiomePositions = spawnablePositions.stream()
                    .filter(spawnablePosition -> biomeId.equals(spawnablePosition.getBiomeName()))
                    .toList();
            if (!matchingBiomePositions.isEmpty()) {
                spawnablePositions = matchingBiomePositions;
            }
        }

        // Insertion order is kept so that ties in the later sort stay in first-seen order.
        Map<Species, Float> speciesWeights = new LinkedHashMap<>();
        Map<SpawnBucket, Float> bucketWeights = calculateBucketWeights(spawner, zone);
        for (Map.Entry<SpawnBucket, Float> bucketEntry : bucketWeights.entrySet()) {
            if (bucketEntry.getValue() <= 0) {
                continue;
            }

            Map<SpawnDetail, Float> spawnProbabilities = spawner.getSelector()
                    .getProbabilities(spawner, bucketEntry.getKey(), spawnablePositions);
            for (Map.Entry<SpawnDetail, Float> entry : spawnProbabilities.entrySet()) {
                SpawnDetail detail = entry.getKey();
                Species species = extractSpecies(detail);
                if (species == null) {
                    continue;
                }
                if (hatchableOnly && !isHatchableSpecies(species)) {
                    continue;
                }
                // Example: selector probability 0.2, five accepting positions and a bucket
                // normalized to 0.5 give 0.2 × 5 × 0.5 = 0.5.
                float validWeight = collectValidWeight(detail, entry.getValue(), spawnablePositions) * bucketEntry.getValue();
                if (validWeight <= 0) {
                    continue;
                }
                // A species reached through several details or buckets accumulates all its
                // weights.
                speciesWeights.merge(species, validWeight, Float::sum);
            }
        }

        // Sorted heaviest first; LegendaryNestEggResolver takes its rarest species from the tail
        // of this list.
        List<NestEggCandidate> candidates = speciesWeights.entrySet().stream()
                .map(entry -> new NestEggCandidate(entry.getKey(), entry.getValue()))
                .sorted(Comparator.comparing(NestEggCandidate::weight).reversed())
                .toList();

        return new NestEggSelection(
                biomeId,
                candidates,
                pickRandomSpecies(candidates, random, preferredType, preferredChance)
        );
    }

    private static SpawningZone createNestZone(ServerPlayer player, ServerLevel level, PlayerSpawner spawner, SpawnCause cause, BlockPos pos) {
        // Clamped to at least 1, so zero or negative config values still produce a zone.
        int diameter = Math.max(1, Cobblemon.INSTANCE.getConfig().getSpawningZoneDiameter());
        int height = Math.max(1, Cobblemon.INSTANCE.getConfig().getSpawningZoneHeight());
        // Centres the zone on pos: with a diameter of 8 it spans x-4..x+3, and with 7, ceil(3.5)=4
        // gives x-4..x+2.
        int baseX = pos.getX() - (int) Math.ceil(diameter / 2.0);
        int baseY = pos.getY() - (int) Math.ceil(height / 2.0);
        int baseZ = pos.getZ() - (int) Math.ceil(diameter / 2.0);

        SpawningZone zone = Cobblemon.INSTANCE.getSpawningZoneGenerator().generate(
                spawner,
                new SpawningZoneInput(cause, level, baseX, baseY, baseZ, diameter, height, diameter)
        );
        // Empties the zone's nearby entity positions before positions are resolved.
        zone.setNearbyEntityPositions(List.of());
        return zone;
    }

    private static Map<SpawnBucket, Float> calculateBucketWeights(PlayerSpawner spawner, SpawningZone zone) {
        Map<SpawnBucket, Float> bucketWeights = new HashMap<>();
        // Starts from each configured bucket's base weight before influences adjust it.
        for (SpawnBucket bucket : Cobblemon.INSTANCE.getBestSpawner().getConfig().getBuckets()) {
            bucketWeights.put(bucket, bucket.getWeight());
        }

        // Copied so that adding zone influences does not touch the spawner's own list.
        List<SpawningInfluence> influences = new ArrayList<>(spawner.getInfluences());
        influences.addAll(zone.getUnconditionalInfluences());
        for (SpawningInfluence influence : influences) {
            // Influences edit the map in place, so null and non-positive entries are tolerated
            // below.
            influence.affectBucketWeights(bucketWeights);
        }

        float totalWeight = 0.0F;
        for (Float weight : bucketWeights.values()) {
            if (weight != null && weight > 0.0F) {
                totalWeight += weight;
            }
        }
        // An empty map makes the caller's loop add nothing, which leaves the candidate list empty.
        if (totalWeight <= 0.0F) {
            return Map.of();
        }

        Map<SpawnBucket, Float> normalizedWeights = new LinkedHashMap<>();
        for (Map.Entry<SpawnBucket, Float> entry : bucketWeights.entrySet()) {
            float weight = entry.getValue() == null ? 0.0F : entry.getValue();
            if (weight > 0.0F) {
                // Example: weights 94, 5 and 1 total 100 and normalize to 0.94, 0.05 and 0.01;
                // non-positive buckets are dropped.
                normalizedWeights.put(entry.getKey(), weight / totalWeight);
            }
        }
        return normalizedWeights;
    }

    /**
     * Scales a detail's probability by how many positions accept it, so a species valid across
     * more of the area weighs more; no accepting position gives 0.
     */
    private static float collectValidWeight(SpawnDetail detail, float weight, List<AreaSpawnablePosition> spawnablePositions) {
        int validPositions = 0;
        for (AreaSpawnablePosition spawnablePosition : spawnablePositions) {
            if (detail.isSatisfiedBy(spawnablePosition)) {
                validPositions++;
            }
        }

        if (validPositions <= 0) {
            return 0.0F;
        }

        return weight * validPositions;
    }

    private static Species extractSpecies(SpawnDetail detail) {
        // Details that are not PokemonSpawnDetail yield null and are skipped by the caller.
        if (!(detail instanceof PokemonSpawnDetail pokemonSpawnDetail)) {
            return null;
        }

        try {
            Pokemon pokemon = new Pokemon();
            // Applying the spawn properties to a fresh Pokemon resolves the species the way
            // Cobblemon would.
            pokemonSpawnDetail.getPokemon().apply(pokemon);
            return pokemon.asRenderablePokemon().getSpecies();
        } catch (RuntimeException exception) {
            // If that throws, the method falls back to the raw species string; a missing string or
            // "random" has no fixed species.
            String speciesId = pokemonSpawnDetail.getPokemon().getSpecies();
            if (speciesId == null || speciesId.equalsIgnoreCase("random")) {
                return null;
            }

            ResourceLocation resourceLocation = ResourceLocation.tryParse(speciesId);
            if (resourceLocation == null) {
                return null;
            }

            // May still be null for an unknown id, which the caller skips.
            return PokemonSpecies.getByIdentifier(resourceLocation);
        }
    }

    private static Optional<Species> pickRandomSpecies(
            List<NestEggCandidate> candidates,
            RandomSource random,
            NestEggAppearance preferredType,
            float preferredChance
    ) {
        if (candidates.isEmpty()) {
            return Optional.empty();
        }

        if (preferredType != null) {
            // A candidate matches when its primary type maps to the preferred appearance.
            List<NestEggCandidate> preferredCandidates = candidates.stream()
                    .filter(candidate -> NestEggAppearance.fromPrimaryType(candidate.species().getPrimaryType()) == preferredType)
                    .toList();
            // The chance roll is drawn only when some candidate matches; with a chance of 0 the
            // preferred subset is never used.
            if (!preferredCandidates.isEmpty() && random.nextFloat() < preferredChance) {
                return pickSampledCandidate(preferredCandidates, random);
            }
        }

        return pickSampledCandidate(candidates, random);
    }

    private static Optional<Species> pickSampledCandidate(List<NestEggCandidate> candidates, RandomSource random) {
        // Sampling ten without replacement and then picking one uniformly leaves every candidate
        // equally likely, whatever its weight.
        List<NestEggCandidate> sample = sampleCandidates(candidates, random, 10);
        if (sample.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(sample.get(random.nextInt(sample.size())).species());
    }

    private static List<NestEggCandidate> sampleCandidates(List<NestEggCandidate> candidates, RandomSource random, int sampleSize) {
        if (candidates.isEmpty()) {
            return List.of();
        }

        if (candidates.size() <= sampleSize) {
            // Lists at or under the sample size are returned as given, not copied.
            return candidates;
        }

        List<NestEggCandidate> remaining = new ArrayList<>(candidates);
        List<NestEggCandidate> sample = new ArrayList<>(sampleSize);
        while (!remaining.isEmpty() && sample.size() < sampleSize) {
            // Removing each drawn entry keeps any candidate from appearing twice in the sample.
            sample.add(remaining.remove(random.nextInt(remaining.size())));
        }

        return sample;
    }

    private static boolean isHatchableSpecies(Species species) {
        // Hatchable means first stage and free of any restricted label.
        return species.getPreEvolution() == null && !hasRestrictedEggLabel(species);
    }

    private static boolean hasRestrictedEggLabel(Species species) {
        // Labels are lower-cased and matched by substring against four restricted words.
        return species.getLabels().stream()
                .map(label -> label.toLowerCase(Locale.ROOT))
                .anyMatch(label -> label.contains("legendary")
                        || label.contains("mythical")
                        || label.contains("ultra")
                        || label.contains("paradox"));
    }
}
