// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

/** The plugins' channels: incoming ones with their listeners, outgoing ones that may be sent on. */
public class CraftMessenger implements Messenger {

	private static final Pattern VALID = Pattern.compile("[a-z0-9/._-]+:[a-z0-9/._-]+");

	private final CraftServer server;
	private final List<Registration> incoming = new CopyOnWriteArrayList<>();
	private final List<Registration> outgoing = new CopyOnWriteArrayList<>();

	private record Registration(Plugin plugin, String channel, PluginMessageListener listener) {
	}

	public CraftMessenger(CraftServer server) {
		this.server = server;
	}

	/** As in Bukkit: "BungeeCord" means bungeecord:main, other names must be namespaced lower case. */
	static String validate(String channel) {
		if (channel.equals("BungeeCord")) {
			return "bungeecord:main";
		}
		if (!VALID.matcher(channel).matches() || channel.length() > 64) {
			throw new IllegalArgumentException("Channel must be a valid namespaced key: " + channel);
		}
		return channel;
	}

	@Override
	public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
		outgoing.add(new Registration(plugin, validate(channel), null));
	}

	@Override
	public void unregisterOutgoingPluginChannel(Plugin plugin) {
		outgoing.removeIf(r -> r.plugin() == plugin);
	}

	@Override
	public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
		incoming.add(new Registration(plugin, validate(channel), listener));
	}

	@Override
	public void unregisterIncomingPluginChannel(Plugin plugin) {
		incoming.removeIf(r -> r.plugin() == plugin);
	}

	@Override
	public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
		return outgoing.stream().anyMatch(r -> r.plugin() == plugin && r.channel().equals(validate(channel)));
	}

	/** Hands a message from the proxy to every listener registered for the channel. */
	void dispatchIncomingMessage(Player player, String channel, byte[] message) {
		for (Registration r : incoming) {
			if (r.channel().equals(channel)) {
				try {
					r.listener().onPluginMessageReceived(channel, player, message);
				} catch (Throwable ex) {
					server.getLogger().log(Level.SEVERE, "Could not pass incoming plugin message to " + r.plugin().getName(), ex);
				}
			}
		}
	}
}
