// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftMetaItem;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

	private Material type;
	private int amount;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(ItemStack stack) {
		this.type = stack.type;
		this.amount = stack.amount;
		this.meta = stack.meta == null ? null : stack.meta.clone();
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	/** A copy; null for AIR. Heads get a SkullMeta. */
	public ItemMeta getItemMeta() {
		return meta == null ? CraftMetaItem.forType(type) : meta.clone();
	}

	public boolean hasItemMeta() {
		return meta != null && !((CraftMetaItem) meta).isEmpty();
	}

	/**
	 * Always true here, whereas Bukkit returns false when the meta does not suit the item's type.
	 */
	public boolean setItemMeta(ItemMeta itemMeta) {
		this.meta = itemMeta == null ? null : itemMeta.clone();
		return true;
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(this);
	}

}
