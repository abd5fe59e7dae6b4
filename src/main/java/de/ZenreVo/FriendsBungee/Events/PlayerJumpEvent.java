/*
 * Fired by Jump_Command.jump after the connect, with the UUID of the friend jumped to and the
 * jumper's name.
 */
package de.ZenreVo.FriendsBungee.Events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

public class PlayerJumpEvent extends Event {

	private UUID jumpTo;
	private String jumper;

	public PlayerJumpEvent(UUID jumpTo, String jumper) {
		this.jumpTo = jumpTo;
		this.jumper = jumper;
	}

	public UUID getJumpTo() {
		return jumpTo;
	}

	public String getJumper() {
		return jumper;
	}

}
