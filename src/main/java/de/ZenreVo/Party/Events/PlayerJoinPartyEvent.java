package de.ZenreVo.Party.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

/**
 * Fired on the proxy when a player accepts a party invite, after he joined.
 */
public class PlayerJoinPartyEvent extends Event {

	private int partyid;
	private UUID tojoin;
	private String nameToJoin;

	public PlayerJoinPartyEvent(int partyid, UUID tojoin, String nameToJoin) {
		this.partyid = partyid;
		this.tojoin = tojoin;
		this.nameToJoin = nameToJoin;
	}

	public int getPartyid() {
		return partyid;
	}

	public UUID getTojoin() {
		return tojoin;
	}

	public String getNameToJoin() {
		return nameToJoin;
	}

}
