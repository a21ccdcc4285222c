// Stand-in for the game's player: inventory, abilities, open menu, game mode and messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final RandomSource random = RandomSource.create();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Always false here, whatever the game mode; in the game the answer follows the player's game
     * mode.
     */
    public boolean isCreative() {
        return false;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    @Override
    public ItemStack getOffhandItem() {
        return inventory.offhand.get(0);
    }

    /**
     * Ticks the items carried, as the game does: main slots with the selected flag, then armour and the off hand.
     */
    @Override
    public void tick() {
        super.tick();
        for (int slot = 0; slot < inventory.items.size(); slot++) {
            ItemStack stack = inventory.items.get(slot);
            if (!stack.isEmpty()) {
                stack.getItem().inventoryTick(stack, level(), this, slot, slot == inventory.selected);
            }
        }
        for (java.util.List<ItemStack> list : java.util.List.of(inventory.armor, inventory.offhand)) {
            for (int slot = 0; slot < list.size(); slot++) {
                ItemStack stack = list.get(slot);
                if (!stack.isEmpty()) {
                    stack.getItem().inventoryTick(stack, level(), this, slot, false);
                }
            }
        }
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    @Override
    public String toString() {
        return "Player[" + gameProfile.getName() + "]";
    }
}
