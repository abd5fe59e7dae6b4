/*
 * Describes one private message for listeners: the receiver's and sender's UUIDs, the sender's
 * name and the text. The getters return exactly what the constructor received.
 */
package de.ZenreVo.FriendsBungee.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

public class PlayerSendMSGEvent extends Event {

	private UUID sendTo;
	private UUID from;
	private String nameFrom;
	private String msg;

	/**
	 * nameTo, the receiver's name, is not kept: no listener reads it.
	 */
	public PlayerSendMSGEvent(UUID sendTo, String nameTo, UUID from, String nameFrom, String msg) {
		this.sendTo = sendTo;
		this.from = from;
		this.nameFrom = nameFrom;
		this.msg = msg;
	}

	public UUID getSendTo() {
		return sendTo;
	}

	public UUID getFrom() {
		return from;
	}

	public String getNameFrom() {
		return nameFrom;
	}

	public String getMsg() {
		return msg;
	}

}
