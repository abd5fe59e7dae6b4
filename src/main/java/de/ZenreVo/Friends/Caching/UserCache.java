/*
 * Shared value type for players, friends and requests, with one universal constructor that the
 * narrower constructors feed. Fields a given kind does not use are filled with null for strings
 * and -1 for numbers, so getters can return those placeholders. The setters change only this
 * object.
 */
package de.ZenreVo.Friends.Caching;

import java.util.UUID;

public class UserCache {

	private UUID uuid;
	private String name;
	private String nickname;
	private String server;
	private String status;
	private String message;
	private int online;
	private int favorite;
	private int canSendMessages;
	private long lastOnline;
	private long timestamp;

	/**
	 * Constructor for playerData
	 */
	public UserCache(UUID uuid, String name, int online, long lastOnline, String server) {
		// Nickname, status and message are null; favorite, canSendMessages and timestamp are -1.
		this(uuid, name, null, server, null, null, online, -1, -1, lastOnline, -1);
	}

	/**
	 * Constructor for request data
	 */
	public UserCache(UUID uuid, String name, String message, long timestamp) {
		this(uuid, name, null, null, null, message, -1, -1, -1, -1, timestamp);
	}

	/**
	 * Constructor for data without a message
	 */
	public UserCache(UUID uuid, String name, long timestamp) {
		// Delegates to the request constructor with a null message.
		this(uuid, name, null, timestamp);
	}

	/**
	 * Constructor for friend data.
	 */
	public UserCache(UUID uuid, long timestamp, String name, String nickname, int favorite, int online,
			long lastOnline, String server, String status, int canSendMessages) {
		// The timestamp comes second here but last in the universal constructor, and the message
		// is null.
		this(uuid, name, nickname, server, status, null, online, favorite, canSendMessages, lastOnline, timestamp);
	}

	/**
	 * Universal constructor used by all other constructors to assign data.
	 */
	public UserCache(UUID uuid, String name, String nickname, String server, String status, String message, int online,
			int favorite, int canSendMessages, long lastOnline, long timestamp) {
		// Arguments arrive as name, nickname, server, status, message, then online, favorite,
		// canSendMessages, lastOnline, timestamp; swapping two ints or two strings still compiles.
		this.uuid = uuid;
		this.name = name;
		this.timestamp = timestamp;
		this.nickname = nickname;
		this.favorite = favorite;
		this.online = online;
		this.lastOnline = lastOnline;
		this.server = server;
		this.status = status;
		this.canSendMessages = canSendMessages;
		this.message = message;
	}

	public UUID getUuid() {
		return this.uuid;
	}

	public String getName() {
		return this.name;
	}

	public String getNickname() {
		// A nickname is used only when longer than two characters; a null, empty or two-letter
		// nickname such as "Al" falls back to the name, which may itself be null.
		return nickname != null && nickname.length() > 2 ? nickname : this.getName();
	}

	public String getServer() {
		return this.server;
	}

	public String getStatus() {
		return this.status;
	}

	public String getMessage() {
		return this.message;
	}

	public int getOnline() {
		return this.online;
	}

	public int getFavorite() {
		return this.favorite;
	}

	public int getCanSendMessages() {
		return this.canSendMessages;
	}

	public long getLastOnline() {
		return this.lastOnline;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setCanSendMessages(int canSendMessages) {
		this.canSendMessages = canSendMessages;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public void setLastOnline(long lastOnline) {
		this.lastOnline = lastOnline;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Changing the id here does not rekey any CachedData map that holds this object.
	 */
	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

}
