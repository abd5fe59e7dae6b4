package de.ZenreVo.Party.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

/**
 * Fired on the proxy when a player denies a party invite; toDeny is the inviter.
 */
public class PlayerInviteDenyEvent extends Event {

	private UUID toDeny;
	private String nameDenier;

	public PlayerInviteDenyEvent(UUID toDeny, String nameDenier) {
		this.toDeny = toDeny;
		this.nameDenier = nameDenier;
	}

	public UUID getToDeny() {
		return toDeny;
	}

	public String getNameDenier() {
		return nameDenier;
	}

}
