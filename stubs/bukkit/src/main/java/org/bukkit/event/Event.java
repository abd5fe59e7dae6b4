// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.event;

public abstract class Event {

	public abstract HandlerList getHandlers();

	public String getEventName() {
		return getClass().getSimpleName();
	}

}
