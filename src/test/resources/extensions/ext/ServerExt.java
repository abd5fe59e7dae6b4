/*
 * On enable, registers itself as a listener under the FriendsPremium plugin. On each join it
 * starts a task that runs every tick and waits until SpigotDataFetcher reports the player's data
 * loaded. The task then cancels itself, prints the report and opens page 1 of the friends menu.
 */
package ext;

import de.ZenreVo.Friends.Caching.FriendsAPI;
import de.ZenreVo.Friends.FriendExtension;
import de.ZenreVo.Friends.SQL.SpigotDataFetcher;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** Test extension for the server: once a joining player's data is loaded, prints FriendsAPI's answers and opens his friends menu. */
public class ServerExt extends FriendExtension implements Listener {

	private Plugin plugin;

	public ServerExt(String name, String version, Boolean redis) {
		super(name, version);
	}

	@Override
	public void onEnable() {
		System.out.println("ext " + getName() + " enabled");
		plugin = Bukkit.getPluginManager().getPlugin("FriendsPremium");
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	@Override
	public void onDisable() {
		System.out.println("ext " + getName() + " disabled");
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		UUID u = e.getPlayer().getUniqueId();
		// A one-element array lets the lambda reach its own task handle; the null check covers a
		// run before runTaskTimer has returned.
		BukkitTask[] task = new BukkitTask[1];
		task[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
			if (task[0] == null || !SpigotDataFetcher.isDataFetchedCompletly(u))
				return;
			// Cancelled first, so the report and the menu happen once per join.
			task[0].cancel();
			System.out.println(Report.of("server", u));
			try {
				FriendsAPI.openFriendInventory(u, 1);
			} catch (Exception ex) {
				// Printed, not rethrown; the task is already cancelled, so it does not retry.
				ex.printStackTrace();
			}
		}, 1, 1);
	}

}
