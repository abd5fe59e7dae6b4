package de.ZenreVo.Party.Events;

import net.md_5.bungee.api.plugin.Event;

/**
 * Fired on the proxy when a party leader takes the party to another server.
 */
public class PartyChangeServerEvent extends Event {

	private int partyid;
	private String server;

	public PartyChangeServerEvent(int partyid, String server) {
		this.partyid = partyid;
		this.server = server;
	}

	public int getPartyid() {
		return partyid;
	}

	public String getServer() {
		return server;
	}

}
