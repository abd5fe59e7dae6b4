/*
 * Names a removal by two UUID strings: the friend removed and the player who removed them. Both
 * are read-only after construction.
 */
package de.ZenreVo.FriendsBungee.Events;

import net.md_5.bungee.api.plugin.Event;

public class PlayerRemoveFriendEvent extends Event {

	private String uuidToRemove;
	private String uuidRemover;

	public PlayerRemoveFriendEvent(String uuidToRemove, String uuidRemover) {
		this.uuidToRemove = uuidToRemove;
		this.uuidRemover = uuidRemover;
	}

	public String getUuidToRemove() {
		return uuidToRemove;
	}

	public String getUuidRemover() {
		return uuidRemover;
	}

}
