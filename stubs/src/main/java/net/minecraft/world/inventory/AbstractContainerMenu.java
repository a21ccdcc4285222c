// Stand-in for the game's container menu: slots, synced data slots and button clicks; the host copies data slot values to the client's menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> sentData = new ArrayList<>();
    private BiConsumer<Integer, Integer> dataListener;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        sentData.add(null);
        return dataSlot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    /**
     * The host's link to the client copy of this menu: receives (index, value) for every changed data slot.
     */
    public void setDataListener(BiConsumer<Integer, Integer> dataListener) {
        this.dataListener = dataListener;
        sentData.replaceAll(ignored -> null);
    }

    /**
     * Only data slots are compared and sent; the game's broadcastChanges also syncs slot items and
     * the carried stack.
     */
    public void broadcastChanges() {
        for (int index = 0; index < dataSlots.size(); index++) {
            int value = dataSlots.get(index).get();
            Integer sent = sentData.get(index);
            if (sent == null || sent != value) {
                sentData.set(index, value);
                if (dataListener != null) {
                    dataListener.accept(index, value);
                }
            }
        }
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * Empty here; the game's removed hands the carried stack back to the player or drops it.
     */
    public void removed(Player player) {
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);
}
