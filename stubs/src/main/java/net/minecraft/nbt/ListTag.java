// Stand-in for the game's list NBT tag.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> values = new ArrayList<>();

    public boolean add(Tag tag) {
        // Accepts any tag; the game's list rejects an element whose type differs from the list's.
        return values.add(tag);
    }

    public int size() {
        return values.size();
    }

    public Tag get(int index) {
        return values.get(index);
    }

    public String getString(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof StringTag tag ? tag.value() : "";
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
