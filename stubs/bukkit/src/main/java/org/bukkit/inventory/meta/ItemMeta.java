// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta extends Cloneable {

	boolean hasDisplayName();

	/** "" when there is none. */
	String getDisplayName();

	/** Null or "" removes the name. */
	void setDisplayName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);

	ItemMeta clone();
}
