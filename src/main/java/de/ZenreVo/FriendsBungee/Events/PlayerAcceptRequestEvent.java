/*
 * Holds what listeners learn about an accepted friend request: both UUIDs as strings, the
 * accepter's name, a last-online value, a server name and a status string. All are set once in the
 * constructor and only read back, so a listener cannot alter them for others.
 */
package de.ZenreVo.FriendsBungee.Events;

import net.md_5.bungee.api.plugin.Event;

public class PlayerAcceptRequestEvent extends Event {

	private String uuidAccepter;
	private String uuidRequester;
	private String accepterName;
	private long lastOnline;
	private String server;
	private String status;

	public PlayerAcceptRequestEvent(String uuidAccepter, String uuidRequester, String accepterName, long lastOnline, String server, String status) {
		this.uuidAccepter = uuidAccepter;
		this.uuidRequester = uuidRequester;
		this.accepterName = accepterName;
		this.lastOnline = lastOnline;
		this.server = server;
		this.status = status;
	}

	public String getUuidAccepter() {
		return uuidAccepter;
	}

	public String getUuidRequester() {
		return uuidRequester;
	}

	public String getAccepterName() {
		return accepterName;
	}

	public long getLastOnline() {
		return lastOnline;
	}

	public String getServer() {
		return server;
	}

	public String getStatus() {
		return status;
	}

}
