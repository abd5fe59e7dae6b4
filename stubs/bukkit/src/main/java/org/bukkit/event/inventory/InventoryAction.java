// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.event.inventory;

public enum InventoryAction {
	NOTHING, PICKUP_ALL, PICKUP_HALF
}
