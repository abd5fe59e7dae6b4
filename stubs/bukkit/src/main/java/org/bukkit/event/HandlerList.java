// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** One list per event class (its static getHandlerList()), kept in priority order. */
public class HandlerList {

	private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

	private volatile List<RegisteredListener> handlers = new ArrayList<>();

	public HandlerList() {
		ALL.add(this);
	}

	/**
	 * Registering the same listener twice lists it twice here, whereas Bukkit's HandlerList throws
	 * IllegalStateException.
	 */
	public synchronized void register(RegisteredListener listener) {
		List<RegisteredListener> copy = new ArrayList<>(handlers);
		copy.add(listener);
		copy.sort(Comparator.comparing(RegisteredListener::getPriority));
		handlers = copy;
	}

	public RegisteredListener[] getRegisteredListeners() {
		return handlers.toArray(new RegisteredListener[0]);
	}

	private synchronized void removeIf(java.util.function.Predicate<RegisteredListener> filter) {
		List<RegisteredListener> copy = new ArrayList<>(handlers);
		copy.removeIf(filter);
		handlers = copy;
	}

	public static void unregisterAll(Listener listener) {
		for (HandlerList list : ALL) {
			list.removeIf(r -> r.getListener() == listener);
		}
	}

	public static void unregisterAll(Plugin plugin) {
		for (HandlerList list : ALL) {
			list.removeIf(r -> r.getPlugin() == plugin);
		}
	}
}
