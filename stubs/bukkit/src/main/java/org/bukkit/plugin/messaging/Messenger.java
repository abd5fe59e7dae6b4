// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface Messenger {

	void registerOutgoingPluginChannel(Plugin plugin, String channel);

	void unregisterOutgoingPluginChannel(Plugin plugin);

	void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);

	void unregisterIncomingPluginChannel(Plugin plugin);

	boolean isOutgoingChannelRegistered(Plugin plugin, String channel);

}
