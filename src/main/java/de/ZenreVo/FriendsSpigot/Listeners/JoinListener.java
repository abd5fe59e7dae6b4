/*
 * On every join, builds a SpigotDataFetcher for the joining player's UUID with null as its third
 * argument and calls fetch on it at once.
 */
package de.ZenreVo.FriendsSpigot.Listeners;

import de.ZenreVo.Friends.SQL.SpigotDataFetcher;
import de.ZenreVo.FriendsSpigot.FriendsSpigot;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Loads the joining player's data into the server's cache.
 */
public class JoinListener implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		new SpigotDataFetcher(FriendsSpigot.getInstance(), e.getPlayer().getUniqueId(), null).fetch();
	}

}
