/*
 * A player's cached profile plus friend limit, registered on construction in a static map keyed by
 * UUID that getData reads. It is built with the player constructor of UserCache, so favorite,
 * canSendMessages and timestamp are -1.
 */
package de.ZenreVo.Friends.Caching;

import java.util.HashMap;
import java.util.UUID;

public class Playerdata extends UserCache {

	private static HashMap<UUID, Playerdata> playerData = new HashMap<>();

	public static Playerdata getData(UUID uuid) {
		return playerData.containsKey(uuid) ? playerData.get(uuid) : null;
	}

	private int maxFriends = 0;

	public Playerdata(UUID uuid, String name, int online, long lastOnline, String server, int maxFriends) {
		super(uuid, name, online, lastOnline, server);
		this.maxFriends = maxFriends;
		playerData.put(uuid, this);
	}

	public void setMaxFriends(int max) {
		this.maxFriends = max;
	}

	public int getMaxFriends() {
		return this.maxFriends;
	}

}
