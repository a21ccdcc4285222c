/*
 * Lists the nest variants, each paired with a fixed lowercase name that getSerializedName returns
 * wherever the variant is written out as text.
 */
package net.talnolio.cobblemonnestsdens.common.block;

import net.minecraft.util.StringRepresentable;

public enum NestVariant implements StringRepresentable {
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

    NestVariant(String serialisedName) {
        this.serialisedName = serialisedName;
    }

    @Override
    public String getSerializedName() {
        return serialisedName;
    }
}
