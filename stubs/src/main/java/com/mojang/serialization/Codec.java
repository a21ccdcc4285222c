// Stand-in for the serialization library's codec: only the unit codec the game's feature configuration uses.
package com.mojang.serialization;

import java.util.function.Supplier;

public interface Codec<A> {
    A decode(com.google.gson.JsonElement input);

    static <A> Codec<A> unit(Supplier<A> value) {
        return input -> value.get();
    }
}
