/*
 * Fired by Deny_Command.deny, and so once per request by denyall. It carries the requester's and
 * the denier's UUIDs as strings and the denier's name.
 */
package de.ZenreVo.FriendsBungee.Events;

import net.md_5.bungee.api.plugin.Event;

public class PlayerDenyRequestEvent extends Event {

	private String uuidRequester;
	private String uuidDenier;
	private String nameDenier;

	public PlayerDenyRequestEvent(String uuidRequester, String uuidDenier, String nameDenier) {
		this.uuidRequester = uuidRequester;
		this.uuidDenier = uuidDenier;
		this.nameDenier = nameDenier;
	}

	public String getUuidRequester() {
		return uuidRequester;
	}

	public String getUuidDenier() {
		return uuidDenier;
	}

	public String getNameDenier() {
		return nameDenier;
	}

}
