/*
 * Four rarity tiers for dens with serialized names, a weighted random roll, a lure override, and a
 * numeric rank in declaration order.
 */
package net.talnolio.cobblemonnestsdens.common.den;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum DenForm implements StringRepresentable {
	NORMAL("normal"),
	RARE("rare"),
	EPIC("epic"),
	LEGENDARY("legendary");

	private final String serialisedName;

	DenForm(String serialisedName) {
		this.serialisedName = serialisedName;
	}

	@Override
	public String getSerializedName() {
		return this.serialisedName;
	}

	/**
	 * Out of 100: roll 0 gives LEGENDARY (1%), 1–7 EPIC (7%), 8–27 RARE (20%) and the rest NORMAL
	 * (72%).
	 */
	public static DenForm random(RandomSource random) {
		int roll = random.nextInt(100);
		if (roll == 0) {
			return LEGENDARY;
		}
		if (roll < 8) {
			return EPIC;
		}
		if (roll < 28) {
			return RARE;
		}
		return NORMAL;
	}

	/**
	 * The lure wins with lureChance percent, capped at 100; a null form or a chance of zero or
	 * less skips the extra roll and uses the plain weighting.
	 */
	public static DenForm random(RandomSource random, DenForm luredForm, int lureChance) {
		if (luredForm != null && lureChance > 0 && random.nextInt(100) < Math.min(100, lureChance)) {
			return luredForm;
		}
		return random(random);
	}

	public int rarityRank() {
		return switch (this) {
			case NORMAL -> 0;
			case RARE -> 1;
			case EPIC -> 2;
			case LEGENDARY -> 3;
		};
	}
}
