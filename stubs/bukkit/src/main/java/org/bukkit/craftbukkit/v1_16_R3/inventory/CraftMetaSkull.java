// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/** A player head's meta: the owner on top of name and lore. */
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {

	private OfflinePlayer owner;

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && owner == null;
	}

	@Override
	public boolean setOwningPlayer(OfflinePlayer owner) {
		this.owner = owner;
		return true;
	}

	@Override
	public CraftMetaSkull clone() {
		return (CraftMetaSkull) super.clone();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Objects.equals(owner, ((CraftMetaSkull) obj).owner);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + Objects.hashCode(owner);
	}
}
