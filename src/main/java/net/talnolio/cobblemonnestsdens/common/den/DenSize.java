/*
 * Den sizes with serialized names and egg capacities: MEDIUM holds one egg and LARGE holds two.
 */
package net.talnolio.cobblemonnestsdens.common.den;

import net.minecraft.util.StringRepresentable;

public enum DenSize implements StringRepresentable {
	MEDIUM("medium", 1),
	LARGE("large", 2);

	private final String serialisedName;
	private final int eggCapacity;

	DenSize(String serialisedName, int eggCapacity) {
		this.serialisedName = serialisedName;
		this.eggCapacity = eggCapacity;
	}

	public int getEggCapacity() {
		return this.eggCapacity;
	}

	@Override
	public String getSerializedName() {
		return this.serialisedName;
	}
}
