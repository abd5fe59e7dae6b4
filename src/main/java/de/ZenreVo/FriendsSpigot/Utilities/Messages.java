/*
 * Maps each chat message constant to a key in messages_spigot.yml and caches its colour-translated
 * text. loadAll must run before any getMessage call, because message stays null until then.
 */
package de.ZenreVo.FriendsSpigot.Utilities;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public enum Messages {
	
	// System
	NO_PERMISSIONS("Messages.NoPermissions"),
	DATA_NOT_READY("Messages.DataNotReady"),
	NO_PLAYER("Messages.NoPlayer"),
	
	// Commands
	CMD_WRONG_USAGE("Messages.Commands.WrongUsage"),
	CMD_STATUS_STATUS_LENGHT("Messages.Commands.StatusCommand.StatusLenght"),
	CMD_STATUS_ABUSIVE_PHRASE("Messages.Commands.StatusCommand.AbusivePhrase"),
	CMD_STATUS_STATUS_SET("Messages.Commands.StatusCommand.StatusSet"),
	CMD_STATUS_CANT_CHANGE_YET("Messages.Commands.StatusCommand.CantChangeYet"),
	CMD_NICKNAME_NICK_LENGHT("Messages.Commands.NicknameCommand.NickLength"),
	CMD_NICKNAME_ABUSIVE_PHRASE("Messages.Commands.NicknameCommand.AbusivePhrase"),
	
	// GUI
	GUI_TOGGLE_COOLDOWN("Messages.GUI.ToggleCooldown"),
	GUI_NEXTPAGE_LAST("Messages.GUI.NextPage.NoMorePages"),
	GUI_PREVIOUSPAGE_FIRST("Messages.GUI.PreviousPage.FirstPage"),
	
	// Party
	PARTY_CREATE_OFFLINEMODE("PartyMessages.CreateOfflinemode");
	
	private String path;
	private String message;
	
	Messages(String path) {
		this.path = path;
	}
	
	private void loadMessage(FileConfiguration cfg, String prefix) {
		// %PREFIX% is replaced before the '&' codes are translated, so colour codes written inside
		// the prefix are converted as well.
		message = ChatColor.translateAlternateColorCodes('&', cfg.getString(path).replace("%PREFIX%", prefix));
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Reads the file once and fills every constant from it; calling it again re-reads the file and
	 * overwrites all cached texts.
	 */
	public static void loadAll(String prefix) {
		FileConfiguration cfg = FileManager.getConfig("", "messages_spigot.yml");
		for (Messages msg : Messages.values()) {
			msg.loadMessage(cfg, prefix);
		}
	}
	
}
