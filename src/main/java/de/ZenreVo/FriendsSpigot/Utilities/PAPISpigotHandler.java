package de.ZenreVo.FriendsSpigot.Utilities;

import de.ZenreVo.FriendsSpigot.FriendsSpigot;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * Fills placeholders into menu texts. Builders and click listeners both go through here, so the
 * names they compare are built the same way.
 */
public class PAPISpigotHandler {

	public static String replace(String text, String placeholder, String value) {
		return text.replace(placeholder, value);
	}

	/**
	 * PlaceholderAPI's placeholders for p, when PlaceholderAPI is present.
	 */
	public static String setPlaceholders(Player p, String text) {
		return FriendsSpigot.getInstance().hasPAPI() ? PlaceholderAPI.setPlaceholders(p, text) : text;
	}

}
