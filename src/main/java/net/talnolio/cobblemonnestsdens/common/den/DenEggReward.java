/*
 * Immutable record of one den egg reward: the species, which stats get maxed IVs or EVs, a shiny
 * flag, and the rarity form.
 */
package net.talnolio.cobblemonnestsdens.common.den;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;

public record DenEggReward(
	Species species,
	List<Stat> boostedIvs,
	List<Stat> boostedEvs,
	boolean shinyBoosted,
	DenForm form
) {
	/**
	 * True when any stat boost or shiny is present; the form alone, even LEGENDARY, does not
	 * count.
	 */
	public boolean hasSpecialVisuals() {
		return this.shinyBoosted || !this.boostedIvs.isEmpty() || !this.boostedEvs.isEmpty();
	}
}
