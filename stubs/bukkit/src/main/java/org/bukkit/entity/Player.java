// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer, PluginMessageRecipient {

	Location getLocation();

	void playSound(Location location, Sound sound, float volume, float pitch);

	boolean performCommand(String command);

	float getExp();

	void setExp(float exp);

	int getLevel();

	void setLevel(int level);

}
