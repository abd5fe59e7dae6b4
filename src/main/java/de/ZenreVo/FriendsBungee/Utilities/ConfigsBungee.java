/*
 * Caches values from the main config by path, one enum constant per setting, plus the
 * forbidden-phrase list from its own file. loadConfigs fills them all, and until it runs every
 * value is null. The accessors cast the raw object, so reading a setting with the wrong type fails
 * with ClassCastException, and getBoolean or getNumber on a null value throws when unboxing.
 */
package de.ZenreVo.FriendsBungee.Utilities;

import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.config.Configuration;

public enum ConfigsBungee {
	
	PREFIX("Friends.Prefix"),
	DATE_FORMAT("Friends.DateFormat"),
	CHECK_FOR_UPDATES("Friends.CheckForUpdates"),
	CLICKABLE_MESSAGES("Friends.ClickableMessages"),
	JOIN_QUIT_MESSAGE("Friends.JoinQuitMessages"),
	MESSAGE_WHEN_CHANGING_OPT("Friends.MessageWhenChaningOptions"),
	NOTIFY_REQUESTS_JOIN("Friends.NotifyAboutRequestsOnJoin"),
	NOTIFY_SERVER_CHANGE("Friends.NotifyAboutServerChange"),
	OPEN_GUI_WITH_COMMAND("Friends.OpenGUIWithCommand"),
	ADDMESSAGE_ENABLE("Friends.AddMessage.Enable"),
	ADDMESSAGE_CHARLIMIT("Friends.AddMessage.CharLimit"),
	FRIENDCHAT_ENABLE("Friends.Friendchat.Enable"),
	FRIENDCHAT_FORMAT("Friends.Friendchat.Format"),
	FRIENDCHAT_FLAG("Friends.Friendchat.CheckForAbusiveWords"),
	FRIEND_MSG_ENABLE("Friends.FriendMSG.Enable"),
	FIENED_MSG_FLAG("Friends.FriendMSG.CheckForAbusiveWords"),
	NICK_CHECK_FOR_ABUSIVE_WORDS("Friends.Nickname.CheckForAbusiveWords"),
	JUMP_TPA_ENABLE("Friends.Commands.Jumping.TPA.Enable"),
	JUMP_TPA_TIMEOUT("Friends.Commands.Jumping.TPA.TimeoutInSec"),
	OPT_DEFAULT_OFFLINE("Friends.OptionDefaults.Offlinemode"),
	OPT_DEFAULT_MESSAGES("Friends.OptionDefaults.ReceiveMessages"),
	OPT_DEFAULT_REQUESTS("Friends.OptionDefaults.ReceiveRequests"),
	OPT_DEFAULT_JUMPING("Friends.OptionDefaults.Jumping"),
	OPT_DEFAULT_PARTY("Friends.OptionDefaults.PartyInvites"),
	OPT_DEFAULT_JUMPTPA("Friends.OptionDefaults.JumpTPA");
	
	private static List<String> forbiddenPhrases;
	
	private String path;
	/**
	 * The raw object as the YAML parser returned it, such as a Boolean, Number, String or list.
	 */
	private Object value;
	
	ConfigsBungee(String path) {
		this.path = path;
	}
	
	/**
	 * Colour codes written with & come back translated.
	 */
	public String getText() {
		// String.valueOf turns an unset value into the text "null" rather than throwing.
		return ChatColor.translateAlternateColorCodes('&', String.valueOf(value));
	}
	
	public boolean getBoolean() {
		return (Boolean) value;
	}
	
	public int getNumber() {
		// Any Number type works; 2.9 read from the config becomes 2.
		return ((Number) value).intValue();
	}
	
	public static List<String> getForbiddenPhrases() {
		return forbiddenPhrases;
	}
	
	/**
	 * Reads the configs cached by FileManager, so FileManager's files must be loaded first.
	 */
	public static void loadConfigs() {
		Configuration cfg = FileManager.CONFIG.getConfig();
		for (ConfigsBungee config : values()) {
			// Overwrites every constant, so calling this again reloads them all; a path missing
			// from the file leaves that value null.
			config.value = cfg.get(config.path);
		}
		forbiddenPhrases = FileManager.FORBIDDEN_PHRASES.getConfig().getStringList("ForbiddenPhrases");
	}
	
}
