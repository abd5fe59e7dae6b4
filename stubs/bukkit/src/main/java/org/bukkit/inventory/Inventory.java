// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

	int getSize();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	int firstEmpty();

	InventoryType getType();

}
