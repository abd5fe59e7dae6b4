/*
 * Describes a friend request for listeners: the sender's UUID and name, the requested player's
 * UUID, all as strings, and msg, the text sent with the request. The values are fixed at
 * construction.
 */
package de.ZenreVo.FriendsBungee.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

public class PlayerSendFriendrequestEvent extends Event {

	private String senderUUID;
	private String senderName;
	private String requestedUUID;
	private String msg;

	public PlayerSendFriendrequestEvent(String senderUUID, String senderName, String requestedUUID, String msg) {
		this.senderUUID = senderUUID;
		this.senderName = senderName;
		this.requestedUUID = requestedUUID;
		this.msg = msg;
	}

	public String getSenderUUID() {
		return senderUUID;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getRequestedUUID() {
		return requestedUUID;
	}

	public String getMsg() {
		return msg;
	}

}
