package de.ZenreVo.Party.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

/**
 * Fired on the proxy when a party leader is demoted to member.
 */
public class PartyPlayerDemoteEvent extends Event {

	private int partyid;
	private UUID todemote;
	private String nameToDemote;

	public PartyPlayerDemoteEvent(int partyid, UUID todemote, String nameToDemote) {
		this.partyid = partyid;
		this.todemote = todemote;
		this.nameToDemote = nameToDemote;
	}

	public int getPartyid() {
		return partyid;
	}

	public UUID getTodemote() {
		return todemote;
	}

	public String getNameToDemote() {
		return nameToDemote;
	}

}
