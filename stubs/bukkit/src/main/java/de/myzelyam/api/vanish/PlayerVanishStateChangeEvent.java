// Stand-in for PremiumVanish's server API, written from its callers in this project.
package de.myzelyam.api.vanish;

import java.util.UUID;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerVanishStateChangeEvent extends Event implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final UUID uuid;
	private final String name;
	private final boolean vanishing;
	private final String cause;
	private boolean cancelled;

	public PlayerVanishStateChangeEvent(UUID uuid, String name, boolean vanishing, String cause) {
		this.uuid = uuid;
		this.name = name;
		this.vanishing = vanishing;
		this.cause = cause;
	}

	public UUID getUUID() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public boolean isVanishing() {
		return vanishing;
	}

	public String getCause() {
		return cause;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
