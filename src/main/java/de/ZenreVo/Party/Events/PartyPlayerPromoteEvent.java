package de.ZenreVo.Party.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

/**
 * Fired on the proxy when a party member is promoted to leader.
 */
public class PartyPlayerPromoteEvent extends Event {

	private int partyid;
	private UUID topromote;
	private String nametopromote;

	public PartyPlayerPromoteEvent(int partyid, UUID topromote, String nametopromote) {
		this.partyid = partyid;
		this.topromote = topromote;
		this.nametopromote = nametopromote;
	}

	public int getPartyid() {
		return partyid;
	}

	public UUID getTopromote() {
		return topromote;
	}

	public String getNametopromote() {
		return nametopromote;
	}

}
