package de.ZenreVo.Party.Utilities;

import de.ZenreVo.FriendsSpigot.Utilities.FileManager;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Texts of party.yml that are not part of an item or a title.
 */
public enum PConfigs {

	// Shown as %RANK% in the member items of the party menu
	RANK_LEADER("Party.Ranks.Leader"),
	RANK_MEMBER("Party.Ranks.Member");

	private String path;
	private String text;

	PConfigs(String path) {
		this.path = path;
	}

	/**
	 * Null until loadConfigs has run.
	 */
	public String getText() {
		return text;
	}

	public static void loadConfigs() {
		FileConfiguration cfg = FileManager.PARTY.getConfig();
		for (PConfigs config : values()) {
			config.text = ChatColor.translateAlternateColorCodes('&', cfg.getString(config.path));
		}
	}

}
