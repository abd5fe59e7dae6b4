// Stand-in for the RedisBungee proxy plug-in, written from its callers in the project.
package com.imaginarycode.minecraft.redisbungee.events;

import java.util.UUID;

import net.md_5.bungee.api.plugin.Event;

public class PlayerJoinedNetworkEvent extends Event {

	private final UUID uuid;

	public PlayerJoinedNetworkEvent(UUID uuid) {
		this.uuid = uuid;
	}

	public UUID getUuid() {
		return uuid;
	}
}
