// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

	String getName();

	UUID getUniqueId();

	Player getPlayer();
}
