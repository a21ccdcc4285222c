// Stand-in for the game's registry: ids to values, with tags; optionally a default value for unknown ids.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, List<String>> tagEntries = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /**
     * Only a repeated id is refused; the game also refuses any registration once the registry is
     * frozen.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.location());
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value == null && defaultId != null ? byId.get(defaultId) : value;
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultId : id;
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    public Collection<T> values() {
        return byId.values();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entry) {
        T value = byId.get(entry.location());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(this, entry, value));
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        return new Holder.Reference<>(this, ResourceKey.create(key, getKey(value)), value);
    }

    /**
     * Tag data: entries are ids or "#namespace:tag" references, resolved when the tag is read.
     */
    public void bindTag(ResourceLocation tag, List<String> entries) {
        // Entries add to any bound before for the same tag, whereas the game's binding replaces
        // the registry's tags as a whole.
        tagEntries.computeIfAbsent(tag, ignored -> new ArrayList<>()).addAll(entries);
    }

    public Set<ResourceLocation> tagMembers(ResourceLocation tag) {
        Set<ResourceLocation> members = new LinkedHashSet<>();
        collect(tag, members, new LinkedHashSet<>());
        return members;
    }

    private void collect(ResourceLocation tag, Set<ResourceLocation> members, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) {
            return;
        }
        for (String entry : tagEntries.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                collect(ResourceLocation.parse(entry.substring(1)), members, seen);
            } else {
                members.add(ResourceLocation.parse(entry));
            }
        }
    }

    /**
     * Ids need not be registered: isInTag matches them anyway and get drops them, where the game
     * refuses a tag with a missing required entry.
     */
    boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        return tagMembers(tag.location()).contains(id);
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        if (!tagEntries.containsKey(tag.location())) {
            return Optional.empty();
        }
        List<Holder<T>> holders = new ArrayList<>();
        for (ResourceLocation id : tagMembers(tag.location())) {
            T value = byId.get(id);
            if (value != null) {
                holders.add(new Holder.Reference<>(this, ResourceKey.create(key, id), value));
            }
        }
        return Optional.of(new HolderSet.Named<>(tag, holders));
    }
}
