// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
