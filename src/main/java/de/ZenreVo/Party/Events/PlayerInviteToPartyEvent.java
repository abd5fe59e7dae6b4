package de.ZenreVo.Party.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

/**
 * Fired on the proxy when a player is invited to a party.
 */
public class PlayerInviteToPartyEvent extends Event {

	private UUID invited;
	private UUID inviter;
	private String nameInviter;
	private int party_id;
	private long timestamp;

	public PlayerInviteToPartyEvent(UUID invited, UUID inviter, String nameInviter, int party_id, long timestamp) {
		this.invited = invited;
		this.inviter = inviter;
		this.nameInviter = nameInviter;
		this.party_id = party_id;
		this.timestamp = timestamp;
	}

	public UUID getInvited() {
		return invited;
	}

	public UUID getInviter() {
		return inviter;
	}

	/**
	 * Returns the inviter's name: the Redis INVITE parser shows this field to the invited player.
	 */
	public String getNameInvited() {
		return nameInviter;
	}

	public int getParty_id() {
		return party_id;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
