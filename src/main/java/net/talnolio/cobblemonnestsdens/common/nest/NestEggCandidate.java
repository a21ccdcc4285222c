/*
 * Pairs a species with its summed spawn weight near a nest.
 */
package net.talnolio.cobblemonnestsdens.common.nest;

import com.cobblemon.mod.common.pokemon.Species;

public record NestEggCandidate(Species species, float weight) {
}
