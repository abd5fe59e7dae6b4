// Stand-in for the PremiumVanish proxy plug-in, written from its callers in the project.
package de.myzelyam.api.vanish;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeeVanishAPI {

	public static boolean isInvisible(ProxiedPlayer p) {
		return PremiumVanish.INVISIBLE.contains(p.getUniqueId());
	}
}
