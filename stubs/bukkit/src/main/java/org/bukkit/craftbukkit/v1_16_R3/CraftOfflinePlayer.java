// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player known by UUID (and name, if seen) who is not on this server. */
public class CraftOfflinePlayer implements OfflinePlayer {

	private final UUID uuid;
	private final String name;

	public CraftOfflinePlayer(UUID uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public Player getPlayer() {
		return Bukkit.getPlayer(uuid);
	}
}
