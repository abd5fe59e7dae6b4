// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A menu's slots. setItem stores a copy; getItem returns the stored item itself (changes to it
 * show in the inventory), null for an empty slot.
 */
public class CraftInventory implements Inventory {

	private final InventoryType type;
	private final String title;
	private final ItemStack[] items;

	public CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
		this.type = type;
		this.title = title;
		this.items = new ItemStack[size];
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int getSize() {
		return items.length;
	}

	@Override
	public ItemStack getItem(int index) {
		return items[index];
	}

	@Override
	public void setItem(int index, ItemStack item) {
		items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
	}

	@Override
	public int firstEmpty() {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public InventoryType getType() {
		return type;
	}

}
