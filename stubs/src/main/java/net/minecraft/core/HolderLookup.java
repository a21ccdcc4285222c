// Stand-in for the game's registry lookups.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.tags.TagKey;

public interface HolderLookup<T> {
    Optional<HolderSet.Named<T>> get(TagKey<T> tag);

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {
    }
}
