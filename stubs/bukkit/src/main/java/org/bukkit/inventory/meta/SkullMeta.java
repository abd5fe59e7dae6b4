// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {

	boolean setOwningPlayer(OfflinePlayer owner);

	@Override
	SkullMeta clone();
}
