/*
 * Den habitats with serialized names, mapped one-to-one to nest block variants of the same name in
 * both directions. The den-specific mapping differs only for CAVE, which uses the MOUNTAIN nest
 * variant. Each switch lists every constant with no default, so adding a constant to either enum
 * breaks compilation until these mappings cover it.
 */
package net.talnolio.cobblemonnestsdens.common.den;

import net.talnolio.cobblemonnestsdens.common.block.NestVariant;
import net.minecraft.util.StringRepresentable;

public enum DenHabitat implements StringRepresentable {
	BEACH("beach"),
	OCEAN("ocean"),
	RIVER("river"),
	FOREST("forest"),
	TUNDRA("tundra"),
	CAVE("cave"),
	MOUNTAIN("mountain"),
	NETHER("nether"),
	END("end"),
	MUSHROOM("mushroom"),
	DESERT("desert");

	private final String serialisedName;

	DenHabitat(String serialisedName) {
		this.serialisedName = serialisedName;
	}

	public static DenHabitat fromNestVariant(NestVariant variant) {
		return switch (variant) {
			case BEACH -> BEACH;
			case OCEAN -> OCEAN;
			case RIVER -> RIVER;
			case FOREST -> FOREST;
			case TUNDRA -> TUNDRA;
			case CAVE -> CAVE;
			case MOUNTAIN -> MOUNTAIN;
			case NETHER -> NETHER;
			case END -> END;
			case MUSHROOM -> MUSHROOM;
			case DESERT -> DESERT;
		};
	}

	public NestVariant toNestVariant() {
		return switch (this) {
			case BEACH -> NestVariant.BEACH;
			case OCEAN -> NestVariant.OCEAN;
			case RIVER -> NestVariant.RIVER;
			case FOREST -> NestVariant.FOREST;
			case TUNDRA -> NestVariant.TUNDRA;
			case CAVE -> NestVariant.CAVE;
			case MOUNTAIN -> NestVariant.MOUNTAIN;
			case NETHER -> NestVariant.NETHER;
			case END -> NestVariant.END;
			case MUSHROOM -> NestVariant.MUSHROOM;
			case DESERT -> NestVariant.DESERT;
		};
	}

	/**
	 * CAVE dens reuse the MOUNTAIN nest variant; every other habitat maps as toNestVariant does.
	 */
	public NestVariant toDenNestVariant() {
		return switch (this) {
			case CAVE -> NestVariant.MOUNTAIN;
			default -> toNestVariant();
		};
	}

	@Override
	public String getSerializedName() {
		return this.serialisedName;
	}
}
