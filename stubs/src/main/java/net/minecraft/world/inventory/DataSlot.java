// Stand-in for the game's single synced menu value.
package net.minecraft.world.inventory;

/**
 * Keeps no change flag; the game's DataSlot does.
 */
public abstract class DataSlot {
    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override
            public int get() {
                return data.get(index);
            }

            @Override
            public void set(int value) {
                data.set(index, value);
            }
        };
    }

    public abstract int get();

    public abstract void set(int value);
}
