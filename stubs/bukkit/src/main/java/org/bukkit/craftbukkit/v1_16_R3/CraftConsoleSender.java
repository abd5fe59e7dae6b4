// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import org.bukkit.command.ConsoleCommandSender;

/** Prints "[console] text"; holds every permission. */
public class CraftConsoleSender implements ConsoleCommandSender {

	private final CraftServer server;

	public CraftConsoleSender(CraftServer server) {
		this.server = server;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[console] ", message);
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

}
