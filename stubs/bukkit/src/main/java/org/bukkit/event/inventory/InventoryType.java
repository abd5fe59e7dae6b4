// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST(27), ANVIL(3), CRAFTING(5);

	private final int size;

	InventoryType(int size) {
		this.size = size;
	}

	public int getDefaultSize() {
		return size;
	}
}
