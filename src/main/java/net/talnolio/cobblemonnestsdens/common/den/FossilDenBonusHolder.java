/*
 * Getter and setter pair letting an implementing object hold a nullable DenRewardBonus.
 */
package net.talnolio.cobblemonnestsdens.common.den;

import org.jetbrains.annotations.Nullable;

public interface FossilDenBonusHolder {
	@Nullable
	DenRewardBonus cobblemonNestsDens$getFossilBonus();

	void cobblemonNestsDens$setFossilBonus(@Nullable DenRewardBonus bonus);
}
