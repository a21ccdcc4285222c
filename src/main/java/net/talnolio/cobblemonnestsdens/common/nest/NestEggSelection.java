/*
 * Bundles the queried biome, the weight-sorted candidates, and the optional random pick, which is
 * empty when there are no candidates.
 */
package net.talnolio.cobblemonnestsdens.common.nest;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record NestEggSelection(
        ResourceLocation biomeId,
        List<NestEggCandidate> candidates,
        Optional<Species> randomSpecies
) {
}
