package de.ZenreVo.Party.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

/**
 * Fired on the proxy when a player leaves (or is kicked from) a party on this proxy.
 */
public class PlayerLeavePartyEvent extends Event {

	private int partyid;
	private UUID toleave;
	private String nameToLeave;

	public PlayerLeavePartyEvent(int partyid, UUID toleave, String nameToLeave) {
		this.partyid = partyid;
		this.toleave = toleave;
		this.nameToLeave = nameToLeave;
	}

	public int getPartyid() {
		return partyid;
	}

	public UUID getToleave() {
		return toleave;
	}

	public String getNameToLeave() {
		return nameToLeave;
	}

}
