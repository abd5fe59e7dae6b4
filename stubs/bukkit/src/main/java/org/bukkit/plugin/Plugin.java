// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

	File getDataFolder();

	PluginDescriptionFile getDescription();

	FileConfiguration getConfig();

	InputStream getResource(String filename);

	void saveDefaultConfig();

	Server getServer();

	boolean isEnabled();

	void onEnable();

	void onDisable();

	String getName();
}
