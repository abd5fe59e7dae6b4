/*
 * Fetches the latest published version string for the resource id fixed in the constructor, and
 * hands it to a callback on an asynchronous scheduler task rather than the server's main thread.
 */
package de.ZenreVo.FriendsSpigot.Utilities;

import de.ZenreVo.Friends.Caching.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class UpdateChecker {

	private Plugin plugin;
	private int resourceId;

	public UpdateChecker(final Plugin plugin) {
		this.resourceId = 86504;
		this.plugin = plugin;
	}

	/**
	 *
	 * @param consumer
	 * <p>Receives the latest version published on Spigot</p>
	 *
	 */

	public void getVersion(final Callback<String> consumer) {
		// Runs asynchronously.
		Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
			try {
				final InputStream inputStream = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + this.resourceId).openStream();
				try {
					final Scanner scanner = new Scanner(inputStream);
					try {
						if (scanner.hasNext()) {
							// Only the first whitespace-delimited token is passed on, and an empty
							// response never calls the callback. The callback runs on the async
							// thread, so it must reschedule any Bukkit API work onto the main
							// thread.
							consumer.accept(scanner.next());
						}
					}
					finally {
						if (scanner != null) {
							scanner.close();
						}
					}
				}
				finally {
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
			catch (IOException exception) {
				// An I/O failure only logs to the console, and the callback is not called.
				Bukkit.getConsoleSender().sendMessage(Configs.PREFIX.getText() + " §cCheck for new updates could not be finished!");
			}
		});
	}
}
