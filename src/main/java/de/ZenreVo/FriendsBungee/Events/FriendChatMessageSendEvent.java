/*
 * Holds the sender's UUID and name plus the message text for listeners of a friend-chat message;
 * it has only getters, so listeners can read these values but not change them.
 */
package de.ZenreVo.FriendsBungee.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

public class FriendChatMessageSendEvent extends Event {

	private UUID sender;
	private String senderName;
	private String message;

	public FriendChatMessageSendEvent(UUID sender, String senderName, String message) {
		this.sender = sender;
		this.senderName = senderName;
		this.message = message;
	}

	public UUID getSender() {
		return sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getMessage() {
		return message;
	}

}
