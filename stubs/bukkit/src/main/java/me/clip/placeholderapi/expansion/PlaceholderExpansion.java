// Stand-in for PlaceholderAPI, written from its callers in this project.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

	public abstract String getIdentifier();

	public abstract String getAuthor();

	public abstract String getVersion();

	public String getRequiredPlugin() {
		return null;
	}

	public boolean persist() {
		return false;
	}

	public boolean canRegister() {
		return getRequiredPlugin() == null || Bukkit.getPluginManager().getPlugin(getRequiredPlugin()) != null;
	}

	/** Registers with PlaceholderAPI if canRegister() allows it. */
	public boolean register() {
		return canRegister() && PlaceholderAPI.registerExpansion(this);
	}

	public String onRequest(OfflinePlayer player, String params) {
		return onPlaceholderRequest(player == null ? null : player.getPlayer(), params);
	}

	public String onPlaceholderRequest(Player player, String params) {
		return null;
	}
}
