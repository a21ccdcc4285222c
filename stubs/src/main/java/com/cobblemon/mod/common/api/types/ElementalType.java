// Stand-in for the creature mod's elemental type: a lower-case name such as "fire".
package com.cobblemon.mod.common.api.types;

import java.util.Locale;

public final class ElementalType {
    private final String name;

    public ElementalType(String name) {
        this.name = name.toLowerCase(Locale.ROOT);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ElementalType type && type.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
