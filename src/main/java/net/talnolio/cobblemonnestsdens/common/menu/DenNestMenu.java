/*
 * Backs a den nest screen with one display-only reward slot, the player's 27 inventory and 9
 * hotbar slots, and ten synced integers. On the server it holds the den and an owner UUID and
 * reads those integers live from the den. On the client the den is null and plain storage takes
 * the synced values. Button clicks run den actions on the server, and every broadcast first
 * refreshes the reward slot from the den's preview egg.
 */
package net.talnolio.cobblemonnestsdens.common.menu;

import java.util.UUID;

import net.talnolio.cobblemonnestsdens.common.block.entity.DenNestBlockEntity;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensMenuTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class DenNestMenu extends AbstractContainerMenu {

	/**
	 * Must match the indices handled in createData and the getters below, since one DataSlot is
	 * added per index.
	 */
	public static final int DATA_COUNT = 10;

	public static final int BUTTON_SEARCH = 0;
	public static final int BUTTON_TAKE = 1;

	private final DenNestBlockEntity denNest;
	private final ContainerData data;

	private final SimpleContainer rewards = new SimpleContainer(2);
	private final UUID ownerId;

	public DenNestMenu(int containerId, Inventory inventory) {
		// Client-side constructor: there is no den, so values arrive only through data slot sync,
		// and the owner is the local player.
		this(containerId, inventory, null, inventory.player.getUUID(), new SimpleContainerData(DATA_COUNT));
	}

	public DenNestMenu(int containerId, Inventory inventory, DenNestBlockEntity denNest, UUID ownerId) {
		this(containerId, inventory, denNest, ownerId, createData(denNest, ownerId));
	}

	private DenNestMenu(int containerId, Inventory inventory, DenNestBlockEntity denNest, UUID ownerId, ContainerData data) {
		super(NestsDensMenuTypes.DEN_NEST, containerId);
		this.denNest = denNest;
		this.ownerId = ownerId;
		this.data = data;

		// Menu index 0; the player inventory follows at 1 to 27 and the hotbar at 28 to 36.
		this.addSlot(new ReadOnlySlot(this.rewards, 0, 80, 22));

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 9; j++) {
				// Inventory indices 9 to 35 sit in three rows of 18-pixel cells; e.g. i=2, j=8
				// maps inventory slot 35 to x 152, y 120.
				this.addSlot(new Slot(inventory, j + i * 9 + 9, 8 + j * 18, 84 + i * 18));
			}
		}
		for (int i = 0; i < 9; i++) {
			this.addSlot(new Slot(inventory, i, 8 + i * 18, 142));
		}

		for (int i = 0; i < DATA_COUNT; i++) {
			this.addDataSlot(DataSlot.forContainer(this.data, i));
		}

		this.syncFromDen();
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Returns false without a den (the client copy) or for a non-server player, so den actions
		// run only on the server.
		if (this.denNest == null || !(player instanceof ServerPlayer serverPlayer)) {
			return false;
		}
		boolean handled = switch(id) {
			case BUTTON_SEARCH -> this.denNest.search(serverPlayer);
			case BUTTON_TAKE -> this.denNest.takePreviewEgg(serverPlayer);
			default -> false;
		};
		// Only a handled action pushes the refreshed egg and data to the client at once.
		if (handled) {
			this.syncFromDen();
			this.broadcastChanges();
		}
		return handled;
	}

	@Override
	public void broadcastChanges() {
		this.syncFromDen();
		super.broadcastChanges();
	}

	@Override
	public boolean stillValid(Player player) {
		return this.denNest == null || this.denNest.stillValid(player);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Shift-click moves nothing into or out of the menu.
		return ItemStack.EMPTY;
	}

	public int getSearchesUsed() {
		return this.data.get(0);
	}

	public int getMaxSearches() {
		return this.data.get(1);
	}

	public int getWakeThreshold() {
		return this.data.get(2);
	}

	public int getGuardianStateOrdinal() {
		return this.data.get(3);
	}

	public int getEggCapacity() {
		return this.data.get(4);
	}

	public int getFormOrdinal() {
		return this.data.get(5);
	}

	public boolean isEnhanced() {
		return this.data.get(6) == 1;
	}

	public boolean isCompleted() {
		return this.data.get(7) == 1;
	}

	public boolean isLegendaryNest() {
		return this.data.get(8) == 1;
	}

	public boolean isFossilisedNest() {
		return this.data.get(9) == 1;
	}

	private void syncFromDen() {
		if (this.denNest == null) {
			return;
		}
		// Slot 1 of rewards is not part of the menu and is kept empty.
		this.rewards.setItem(0, this.denNest.getPreviewEgg(this.ownerId));
		this.rewards.setItem(1, ItemStack.EMPTY);
	}

	private static ContainerData createData(DenNestBlockEntity denNest, UUID ownerId) {
		if (denNest == null) {
			return new SimpleContainerData(DATA_COUNT);
		}
		return new ContainerData() {
			@Override
			public int get(int index) {
				return switch(index) {
					case 0 -> denNest.getSearchesUsed(ownerId);
					case 1 -> denNest.getMaxSearches();
					case 2 -> denNest.getWakeThreshold();
					case 3 -> denNest.getGuardianStateOrdinal();
					case 4 -> denNest.getEggCapacity();
					case 5 -> denNest.getFormOrdinal();
					case 6 -> denNest.isEnhanced() ? 1 : 0;
					case 7 -> denNest.isCompleted(ownerId) ? 1 : 0;
					case 8 -> denNest.isLegendaryNest() ? 1 : 0;
					case 9 -> denNest.isFossilisedNest() ? 1 : 0;
					default -> 0;
				};
			}

			@Override
			public void set(int index, int value) {
			}

			@Override
			public int getCount() {
				return DATA_COUNT;
			}
		};
	}

	/**
	 * Display-only slot: the player can neither place items into it nor take them out.
	 */
	private static final class ReadOnlySlot extends Slot {
		private ReadOnlySlot(SimpleContainer container, int slot, int x, int y) {
			super(container, slot, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return false;
		}

		@Override
		public boolean mayPickup(Player player) {
			return false;
		}
	}
}
