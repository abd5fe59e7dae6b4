// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

public interface PluginMessageRecipient {

	void sendPluginMessage(Plugin source, String channel, byte[] message);
}
