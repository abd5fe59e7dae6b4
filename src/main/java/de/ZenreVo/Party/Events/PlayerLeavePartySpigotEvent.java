package de.ZenreVo.Party.Events;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the server after a player was removed from a cached party. The name may be null.
 */
public class PlayerLeavePartySpigotEvent extends Event {

	private static final HandlerList HANDLERS = new HandlerList();

	private int partyid;
	private UUID toleave;
	private String nameToLeave;

	public PlayerLeavePartySpigotEvent(int partyid, UUID toleave, String nameToLeave) {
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

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}

}
