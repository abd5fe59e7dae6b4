// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

	String getName();

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	Messenger getMessenger();

	Collection<? extends Player> getOnlinePlayers();

	Player getPlayer(UUID uuid);

	OfflinePlayer getOfflinePlayer(UUID uuid);

	ConsoleCommandSender getConsoleSender();

	PluginCommand getPluginCommand(String name);

	Inventory createInventory(InventoryHolder owner, int size, String title);

	Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

	boolean dispatchCommand(CommandSender sender, String commandLine);

	boolean isPrimaryThread();
}
