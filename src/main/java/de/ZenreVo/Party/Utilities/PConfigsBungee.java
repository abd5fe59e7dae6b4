package de.ZenreVo.Party.Utilities;

import de.ZenreVo.FriendsBungee.Utilities.FileManager;

import java.util.List;

public enum PConfigsBungee {

	PREFIX("Party.Prefix"),
	PARTY_CHAT_FORMAT("Party.Chat.Format"),
	PARTY_CLICKABLE_MESSAGES("Party.ClickableMessages"),
	PARTY_MAX_SIZE("Party.MaxSize"),
	PARTY_FORCE_JOIN("Party.ForceJoin.Enable");

	private String path;
	private Object value;

	PConfigsBungee(String path) {
		this.path = path;
	}

	/**
	 * The raw text; & colour codes are left as they are.
	 */
	public String getText() {
		return String.valueOf(value);
	}

	public boolean getBoolean() {
		return (Boolean) value;
	}

	public int getNumber() {
		return ((Number) value).intValue();
	}

	/**
	 * Reads every constant from the party_bungee.yml that FileManager loaded last.
	 */
	public static void loadConfigs() {
		for (PConfigsBungee c : values()) {
			c.value = FileManager.PARTY.getConfig().get(c.path);
		}
	}

	/**
	 * Servers a party leader may not take his party to.
	 */
	public static List<String> getForbiddenPartyServers() {
		return FileManager.PARTY.getConfig().getStringList("Party.ForbiddenServers");
	}

	/**
	 * Servers where force join only sends the members a join request.
	 */
	public static List<String> getForceJoinExceptions() {
		return FileManager.PARTY.getConfig().getStringList("Party.ForceJoin.DisabledServers");
	}

}
