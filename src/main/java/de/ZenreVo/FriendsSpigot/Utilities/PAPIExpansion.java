/*
 * Exposes per-player friend statistics to PlaceholderAPI under the identifier returned by
 * getIdentifier. canRegister allows registration only while the plugin named by getRequiredPlugin
 * is loaded, and persist returning true keeps the expansion registered across PlaceholderAPI
 * reloads. onPlaceholderRequest matches the key case-insensitively and, for every known key, first
 * asks SpigotDataFetcher whether the player's data has finished loading; until it has, a fixed
 * fallback is returned and the caches are not read.
 */
package de.ZenreVo.FriendsSpigot.Utilities;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.SQL.SpigotDataFetcher;

import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PAPIExpansion extends PlaceholderExpansion {

	@Override 
	public String getAuthor() { 
		return "PluginAuthor"; 
	} 

	@Override 
	public String getIdentifier() { 
		return "friendspremium"; 
	} 

	@Override 
	public String getVersion() { 
		return "1.0.0"; 
	} 

	@Override 
	public boolean persist() { 
		return true; 
	} 

	public String getRequiredPlugin() {
		return "FriendsPremium";
	}

	@Override
	public boolean canRegister() {
		if(Bukkit.getPluginManager().getPlugin(getRequiredPlugin()) != null) {
			return true;
		}
		return false;
	}

	@Override 
	public String onPlaceholderRequest(Player p, String identifier) { 

		// Requests without a player context resolve to an empty string, so they render as nothing.
		if (p == null) { 
			return ""; 
		} 

		//total
		if(identifier.equalsIgnoreCase("total")) {
			return SpigotDataFetcher.isDataFetchedCompletly(p.getUniqueId()) ? Frienddata.getData(p.getUniqueId()).getAll().size() + "" : "0";
		}
		if(identifier.equalsIgnoreCase("online")) {
			// Counts friends whose online flag equals 1; for example, flags 1, 0 and 1 yield "2".
			return SpigotDataFetcher.isDataFetchedCompletly(p.getUniqueId()) ? Frienddata.getData(p.getUniqueId())
					.getAll().stream().filter(val -> val.getOnline() == 1).collect(Collectors.toList()).size() + "" : "0";
		}
		if(identifier.equalsIgnoreCase("requests")) {
			return SpigotDataFetcher.isDataFetchedCompletly(p.getUniqueId()) ? Requestdata.getData(p.getUniqueId()).getSize() + "" : "0";
		}
		if(identifier.equalsIgnoreCase("status")) {
			return SpigotDataFetcher.isDataFetchedCompletly(p.getUniqueId()) ? Options.getOptions(p.getUniqueId()).getStatus() : Configs.INV_FRIENDS_NO_STATUS_REPLACEMENT.getText();
		}
		if(identifier.equalsIgnoreCase("offlinemode")) {
			return SpigotDataFetcher.isDataFetchedCompletly(p.getUniqueId()) ? (Options.getOptions(p.getUniqueId()).getOffline() == 1 ? Configs.OPTIONS_ON.getText() : Configs.OPTIONS_OFF.getText()) : Configs.OPTIONS_OFF.getText();
		}
		// Null tells PlaceholderAPI that this expansion does not handle the key.
		return null; 
	} 
}
