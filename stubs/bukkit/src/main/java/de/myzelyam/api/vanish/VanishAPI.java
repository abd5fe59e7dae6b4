// Stand-in for PremiumVanish's server API, written from its callers in this project.
package de.myzelyam.api.vanish;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class VanishAPI {

	private static final Set<UUID> INVISIBLE = ConcurrentHashMap.newKeySet();

	private VanishAPI() {
	}

	public static boolean isInvisible(Player player) {
		return INVISIBLE.contains(player.getUniqueId());
	}

	/** Fires PlayerVanishStateChangeEvent; unless it is cancelled the player is invisible. */
	public static void hidePlayer(Player player) {
		change(player, true);
	}

	public static void showPlayer(Player player) {
		change(player, false);
	}

	private static void change(Player player, boolean vanishing) {
		if (vanishing == isInvisible(player)) {
			return;
		}
		PlayerVanishStateChangeEvent event = new PlayerVanishStateChangeEvent(player.getUniqueId(), player.getName(), vanishing, null);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return;
		}
		if (vanishing) {
			INVISIBLE.add(player.getUniqueId());
		} else {
			INVISIBLE.remove(player.getUniqueId());
		}
	}
}
