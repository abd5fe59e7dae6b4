// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {

	public abstract Inventory getTopInventory();

	public abstract HumanEntity getPlayer();

	public abstract String getTitle();

	public InventoryType getType() {
		return getTopInventory().getType();
	}

	public ItemStack getItem(int slot) {
		return slot >= 0 && slot < getTopInventory().getSize() ? getTopInventory().getItem(slot) : null;
	}

}
