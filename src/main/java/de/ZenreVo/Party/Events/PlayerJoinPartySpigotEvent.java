package de.ZenreVo.Party.Events;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the server when a player joins a cached party, before he is added to it.
 */
public class PlayerJoinPartySpigotEvent extends Event {

	private static final HandlerList HANDLERS = new HandlerList();

	private int partyid;
	private UUID tojoin;
	private String nameToJoin;

	public PlayerJoinPartySpigotEvent(int partyid, UUID tojoin, String nameToJoin) {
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

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

}
