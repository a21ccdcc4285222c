// Stand-in for the game's numeric NBT tags (byte, int, long) in one class keyed by type id.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final byte id;
    private final long value;

    public NumericTag(byte id, long value) {
        this.id = id;
        this.value = value;
    }

    public long getAsLong() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.id == id && tag.value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value) * 31 + id;
    }

    @Override
    public String toString() {
        return id == TAG_BYTE ? value + "b" : id == TAG_LONG ? value + "L" : Long.toString(value);
    }
}
