/*
 * Runs on the proxy after each player login and builds a PRequestdata for that player's UUID; the
 * instance is not kept in this class.
 */
package de.ZenreVo.Party.Listeners;

import de.ZenreVo.Party.Caching.PRequestdata;

import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class JoinListener implements Listener {

	@EventHandler(priority = EventPriority.HIGH)
	public void onJoin(PostLoginEvent e) {
		new PRequestdata(e.getPlayer().getUniqueId()); // Creates a new PRequestdata instance
	}
	
}
