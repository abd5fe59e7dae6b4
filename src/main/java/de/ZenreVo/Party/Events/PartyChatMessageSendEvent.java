package de.ZenreVo.Party.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

/**
 * Fired on the proxy when a member writes in the party chat; the message still holds the chat
 * prefix.
 */
public class PartyChatMessageSendEvent extends Event {

	private int partyid;
	private UUID sender;
	private String sendername;
	private String message;

	public PartyChatMessageSendEvent(int partyid, UUID sender, String sendername, String message) {
		this.partyid = partyid;
		this.sender = sender;
		this.sendername = sendername;
		this.message = message;
	}

	public int getPartyid() {
		return partyid;
	}

	public UUID getSender() {
		return sender;
	}

	public String getSendername() {
		return sendername;
	}

	public String getMessage() {
		return message;
	}

}
