// Stand-in for the serialization library's map codec: decodes an object from data (chunk generator and block codecs).
package com.mojang.serialization;

import java.util.function.Supplier;

import com.google.gson.JsonObject;

public interface MapCodec<A> {
    A decode(JsonObject input);

    static <A> MapCodec<A> unit(Supplier<A> value) {
        return input -> value.get();
    }
}
