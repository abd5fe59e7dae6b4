// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugins by name and event dispatch: each @EventHandler method goes into the HandlerList of its
 * event class; events run the handlers of enabled plugins by priority, skipping cancelled events
 * for ignoreCancelled handlers. A failing handler is logged and the others still run.
 */
public class CraftPluginManager implements PluginManager {

	private final CraftServer server;
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();

	public CraftPluginManager(CraftServer server) {
		this.server = server;
	}

	synchronized void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	@Override
	public synchronized Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		if (!plugin.isEnabled()) {
			// IllegalStateException here and in handlerList, where Bukkit throws
			// IllegalPluginAccessException.
			throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
		}
		Set<Method> methods = new LinkedHashSet<>();
		for (Method m : listener.getClass().getMethods()) {
			methods.add(m);
		}
		for (Method m : listener.getClass().getDeclaredMethods()) {
			methods.add(m);
		}
		for (Method method : methods) {
			EventHandler eh = method.getAnnotation(EventHandler.class);
			if (eh == null || method.isBridge() || method.isSynthetic()) {
				continue;
			}
			if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\" in " + listener.getClass());
				continue;
			}
			handlerList(method.getParameterTypes()[0]).register(new RegisteredListener(listener, plugin, method, eh.priority(), eh.ignoreCancelled()));
		}
	}

	/** The static getHandlerList() of the event class or of its nearest superclass that has one. */
	private static HandlerList handlerList(Class<?> eventClass) {
		for (Class<?> c = eventClass; c != null && c != Event.class; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("getHandlerList");
				if (Modifier.isStatic(m.getModifiers())) {
					m.setAccessible(true);
					return (HandlerList) m.invoke(null);
				}
			} catch (NoSuchMethodException ex) {
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException(ex);
			}
		}
		throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName() + ". Static getHandlerList method required!");
	}

	@Override
	public void callEvent(Event event) {
		// No thread check, unlike Bukkit, which throws IllegalStateException for a synchronous
		// event called off the main thread or an asynchronous one called from it.
		for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
			if (!registration.getPlugin().isEnabled()) {
				continue;
			}
			try {
				registration.callEvent(event);
			} catch (InvocationTargetException ex) {
				server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getName(), ex.getCause());
			} catch (Throwable ex) {
				server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getName(), ex);
			}
		}
	}

	void enablePlugin(JavaPlugin plugin) {
		server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
		try {
			// No PluginEnableEvent is fired, unlike Bukkit.
			plugin.setEnabled(true);
		} catch (Throwable ex) {
			server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), ex);
		}
	}

	/** onDisable, then the plugin's tasks, listeners and channels go. */
	@Override
	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) {
			return;
		}
		server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
		// No PluginDisableEvent is fired and registered services stay, unlike Bukkit, which fires
		// it and unregisters the plugin's services.
		try {
			((JavaPlugin) plugin).setEnabled(false);
		} catch (Throwable ex) {
			server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
		}
		server.getScheduler().cancelTasks(plugin);
		HandlerList.unregisterAll(plugin);
		server.getMessenger().unregisterIncomingPluginChannel(plugin);
		server.getMessenger().unregisterOutgoingPluginChannel(plugin);
	}
}
