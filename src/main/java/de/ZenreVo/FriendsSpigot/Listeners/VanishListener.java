/*
 * Mirrors a player's vanish state into the friends offline option and sends the change over the
 * channel, only for players online on this server.
 */
package de.ZenreVo.FriendsSpigot.Listeners;

import de.ZenreVo.Friends.Caching.Options;
import de.myzelyam.api.vanish.PlayerVanishStateChangeEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class VanishListener implements Listener {

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onVanish(PlayerVanishStateChangeEvent e) {
		if (Bukkit.getPlayer(e.getUUID()) == null) {
			return;
		}
		// Vanishing sets offline to 1 only when it is 0, leaving other values alone; unvanishing
		// always resets it to 0 and reports that.
		if (e.isVanishing() && Options.getOptions(e.getUUID()).getOffline() == 0) {
			Options.getOptions(e.getUUID()).setOffline(1);
			BungeeChannelListener.sendData(Bukkit.getPlayer(e.getUUID()), "OPTION", "OFFLINE", "1");
		} else if (!e.isVanishing()) {
			Options.getOptions(e.getUUID()).setOffline(0);
			BungeeChannelListener.sendData(Bukkit.getPlayer(e.getUUID()), "OPTION", "OFFLINE", "0");
		}
	}

}
