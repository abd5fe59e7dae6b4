/*
 * Reports that a player changed one option: the player's UUID, the option's name and its new value
 * as a string. All are set in the constructor and read-only afterwards.
 */
package de.ZenreVo.FriendsBungee.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

public class PlayerChangeOptionEvent extends Event {

	private UUID uuidPlayer;
	private String option;
	private String newValue;

	public PlayerChangeOptionEvent(UUID uuidPlayer, String option, String newValue) {
		this.uuidPlayer = uuidPlayer;
		this.option = option;
		this.newValue = newValue;
	}

	public UUID getUuidPlayer() {
		return uuidPlayer;
	}

	public String getOption() {
		return option;
	}

	public String getNewValue() {
		return newValue;
	}

}
