// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);

}
