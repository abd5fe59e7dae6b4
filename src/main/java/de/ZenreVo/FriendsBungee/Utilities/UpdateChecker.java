/*
 * Fetches the latest version string for resource 86504 from the SpigotMC legacy update endpoint on
 * a BungeeCord async task, then passes it to the callback. A network failure only prints a console
 * line.
 */
package de.ZenreVo.FriendsBungee.Utilities;

import de.ZenreVo.Friends.Caching.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.plugin.Plugin;

public class UpdateChecker {
	
	private Plugin plugin;
	private int resourceId = 86504;

	public UpdateChecker(Plugin plugin) {
		this.plugin = plugin;
	}
	
	public void getVersion(final Callback<String> consumer) {
		BungeeCord.getInstance().getScheduler().runAsync(this.plugin, () -> {
			try (InputStream inputStream = new URL("https://api.spigotmc.org/legacy/update.php?resource="+this.resourceId).openStream(); Scanner scanner = new Scanner(inputStream)) {
				// The callback runs only if the reply holds a token, and it gets only the first
				// whitespace-separated token. An empty reply never calls it.
				if (scanner.hasNext()) {
					consumer.accept(scanner.next());
				}
			} catch (IOException exception) {
				System.out.println("Friends | Check for new updates could not be finished!");
			}
		});
	}
	
}
