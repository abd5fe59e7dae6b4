// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Clicks are modelled on the top inventory only: a slot beyond it has no item and no inventory. */
public class InventoryClickEvent extends InventoryInteractEvent {

	private static final HandlerList handlers = new HandlerList();
	private final int slot;
	private final ClickType click;
	private final InventoryAction action;

	public InventoryClickEvent(InventoryView view, int slot, ClickType click, InventoryAction action) {
		super(view);
		this.slot = slot;
		this.click = click;
		this.action = action;
	}

	public ItemStack getCurrentItem() {
		return getView().getItem(slot);
	}

	public int getSlot() {
		return slot;
	}

	public int getRawSlot() {
		return slot;
	}

	public ClickType getClick() {
		return click;
	}

	public InventoryAction getAction() {
		return action;
	}

	public boolean isLeftClick() {
		return click.isLeftClick();
	}

	public boolean isRightClick() {
		return click.isRightClick();
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
