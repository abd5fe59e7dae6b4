// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** One @EventHandler method of a registered listener. */
public class RegisteredListener {

	private final Listener listener;
	private final Plugin plugin;
	private final Method method;
	private final Class<?> eventClass;
	private final EventPriority priority;
	private final boolean ignoreCancelled;

	public RegisteredListener(Listener listener, Plugin plugin, Method method, EventPriority priority, boolean ignoreCancelled) {
		this.listener = listener;
		this.plugin = plugin;
		this.method = method;
		this.eventClass = method.getParameterTypes()[0];
		this.priority = priority;
		this.ignoreCancelled = ignoreCancelled;
		method.setAccessible(true);
	}

	public Listener getListener() {
		return listener;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public EventPriority getPriority() {
		return priority;
	}

	public boolean isIgnoringCancelled() {
		return ignoreCancelled;
	}

	/**
	 * Bukkit's version goes through an EventExecutor and wraps a listener's failure in
	 * EventException; here the reflection exceptions come out unwrapped.
	 */
	public void callEvent(Event event) throws InvocationTargetException, IllegalAccessException {
		if (event instanceof Cancellable && ((Cancellable) event).isCancelled() && ignoreCancelled) {
			return;
		}
		if (eventClass.isInstance(event)) {
			method.invoke(listener, event);
		}
	}
}
