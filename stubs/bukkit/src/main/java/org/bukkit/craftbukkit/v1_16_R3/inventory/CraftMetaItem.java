// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Item meta: display name and lore. */
public class CraftMetaItem implements ItemMeta {

	/**
	 * Only the display name and lore are modelled here, while Bukkit's CraftMetaItem also holds
	 * enchantments, item flags, attribute modifiers and other data, and compares them in equals.
	 */
	private String displayName;
	private List<String> lore;

	/** The meta a fresh item of that type gets: none for AIR, a skull meta for player heads. */
	public static ItemMeta forType(Material type) {
		if (type == null || type == Material.AIR) {
			return null;
		}
		return type == Material.PLAYER_HEAD || type == Material.PLAYER_WALL_HEAD ? new CraftMetaSkull() : new CraftMetaItem();
	}

	public boolean isEmpty() {
		return displayName == null && lore == null;
	}

	@Override
	public boolean hasDisplayName() {
		return displayName != null;
	}

	@Override
	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	@Override
	public void setDisplayName(String name) {
		this.displayName = name == null || name.isEmpty() ? null : name;
	}

	@Override
	public boolean hasLore() {
		return lore != null && !lore.isEmpty();
	}

	@Override
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
	}

	@Override
	public CraftMetaItem clone() {
		try {
			CraftMetaItem copy = (CraftMetaItem) super.clone();
			copy.lore = lore == null ? null : new ArrayList<>(lore);
			return copy;
		} catch (CloneNotSupportedException ex) {
			throw new Error(ex);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && Objects.equals(displayName, ((CraftMetaItem) obj).displayName)
				&& Objects.equals(lore, ((CraftMetaItem) obj).lore);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore);
	}

	@Override
	public String toString() {
		return "meta{name=" + displayName + ", lore=" + lore + "}";
	}
}
