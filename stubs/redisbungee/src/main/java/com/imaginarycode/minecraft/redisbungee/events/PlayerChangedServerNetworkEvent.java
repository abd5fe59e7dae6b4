// Stand-in for the RedisBungee proxy plug-in, written from its callers in the project.
package com.imaginarycode.minecraft.redisbungee.events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

public class PlayerChangedServerNetworkEvent extends Event {

	private final UUID uuid;
	private final String server;

	public PlayerChangedServerNetworkEvent(UUID uuid, String server) {
		this.uuid = uuid;
		this.server = server;
	}

	public UUID getUuid() {
		return uuid;
	}

	public String getServer() {
		return server;
	}
}
