// Stand-in for the PremiumVanish proxy plug-in, written from its callers in the project. The network
// console sets a player's state through setInvisible (by reflection, as it does not link this jar).
package de.myzelyam.api.vanish;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.plugin.Plugin;

public class PremiumVanish extends Plugin {

	static final Set<UUID> INVISIBLE = ConcurrentHashMap.newKeySet();

	public void setInvisible(UUID uuid, boolean on) {
		if (on) INVISIBLE.add(uuid);
		else INVISIBLE.remove(uuid);
	}
}
