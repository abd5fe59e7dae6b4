// Stand-in for the RedisBungee proxy plug-in, written from its callers in the project.
package com.imaginarycode.minecraft.redisbungee;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RedisBungeeAPI {

	/** 0 while online, else the time of the last quit. */
	final Map<UUID, Long> lastOnline = new ConcurrentHashMap<>();

	public boolean isPlayerOnline(UUID uuid) {
		return getLastOnline(uuid) == 0L;
	}

	/** 0 while online, -1 if never seen, else the time the player left. */
	public long getLastOnline(UUID uuid) {
		return lastOnline.getOrDefault(uuid, -1L);
	}
}
