/*
 * Each constant maps a config.yml path to the raw value that loadConfigs read there, and the typed
 * getters cast that value when asked. loadConfigs has to run after FileManager.CONFIG is loaded
 * and before any getter, and each run overwrites every value.
 */
package de.ZenreVo.FriendsSpigot.Utilities;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public enum Configs {

	// System
	PREFIX("Friends.Prefix"),
	CHECK_FOR_UPDATES("Friends.CheckForUpdates"),

	// Sounds ("" plays none)
	SOUND_MSG("Friends.Sounds.PrivateMessage"),
	SOUND_REQUEST("Friends.Sounds.FriendRequest"),
	SOUND_INVENTORY("Friends.Sounds.OpenInventory"),

	// Menus
	OPTIONS_ON("Friends.OptionsInventory.OnStatus"),
	OPTIONS_OFF("Friends.OptionsInventory.OffStatus"),
	OPTIONS_JUMP_ONLY_FAV_STATUS("Friends.OptionsInventory.JumpItem.OnlyFavoritesStatus"),
	OPTIONS_JUMP_TPA_ENABLED("Friends.OptionsInventory.JumpItem.TPAEnabledStatus"),
	OPTIONS_JUMP_TPA_DISABLED("Friends.OptionsInventory.JumpItem.TPADisabledStatus"),
	INV_FRIENDS_NO_STATUS_REPLACEMENT("Friends.FriendsInventory.NoStatusReplacement"),
	INV_FRIENDS_DATE_FORMAT("Friends.FriendsInventory.DateFormat"),

	// Status and nickname
	ALLOW_STATUS_COLOR("Friends.Status.AllowColors"),
	STATUS_FILTER("Friends.Status.CheckForAbusivePhrases"),
	STATUS_LENGHT("Friends.Status.MaxLength"),
	STATUS_CHANGEDURATION("Friends.Status.ChangeCooldownInSec"),
	NICKNAME_FILTER("Friends.Nickname.CheckForAbusivePhrases"),

	// Option defaults for players without an options row
	DEFAULT_OPTION_OFFLINEMODE("Friends.OptionsInventory.OfflinemodeItem.Default"),
	DEFAULT_OPTION_MESSAGES("Friends.OptionsInventory.ReceiveMessagesItem.Default"),
	DEFAULT_OPTION_REQUESTS("Friends.OptionsInventory.ReceiveRequestsItem.Default"),
	DEFAULT_OPTION_JUMPING("Friends.OptionsInventory.JumpItem.Default"),
	DEFAULT_OPTION_PARTY("Friends.OptionsInventory.PartyItem.Default"),
	OPTIONS_JUMP_TPA_DEFAULT("Friends.OptionsInventory.JumpItem.TPADefault");

	/**
	 * The key of the phrase list in forbidden_phrases.txt, shared with the proxy.
	 */
	private static final String PHRASES_KEY = "ForbiddenPhrases";

	private String path;
	/**
	 * Holds whatever type the YAML gives, or null for an absent key, and is shared by every user
	 * of the constant.
	 */
	private Object value;

	Configs(String path) {
		this.path = path;
	}

	/**
	 * & colour codes are translated.
	 */
	public String getText() {
		// An absent key gives the text null, since String.valueOf turns a null value into that
		// word.
		return ChatColor.translateAlternateColorCodes('&', String.valueOf(value));
	}

	public boolean getBoolean() {
		// A missing key throws NullPointerException on unboxing, and a value that isn't a boolean
		// throws ClassCastException.
		return (Boolean) value;
	}

	public int getNumber() {
		// Decimals are truncated, so 2.7 gives 2; a value that isn't a number throws
		// ClassCastException.
		return ((Number) value).intValue();
	}

	/**
	 * Reads every constant from the config.yml that FileManager loaded last.
	 */
	public static void loadConfigs() {
		FileConfiguration cfg = FileManager.CONFIG.getConfig();
		for (Configs c : values()) {
			c.value = cfg.get(c.path);
		}
	}

	public static List<String> getForbiddenPhrases() {
		// Read from the loaded file on each call rather than kept in a constant.
		return FileManager.FORBIDDEN_PHRASES.getConfig().getStringList(PHRASES_KEY);
	}

}
