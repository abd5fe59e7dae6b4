// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player's view of a menu; the title is the inventory's. */
public class CraftInventoryView extends InventoryView {

	private final HumanEntity player;
	private final CraftInventory top;

	public CraftInventoryView(HumanEntity player, CraftInventory top) {
		this.player = player;
		this.top = top;
	}

	@Override
	public Inventory getTopInventory() {
		return top;
	}

	@Override
	public HumanEntity getPlayer() {
		return player;
	}

	@Override
	public String getTitle() {
		return top.getTitle();
	}
}
