/*
 * Static entry points that read and change a player's cached friends, requests and options by
 * UUID. Each lookup goes through the static registries in Frienddata, Requestdata and Options, so
 * the player's caches must already be built. The assert lines run only with assertions enabled;
 * otherwise a missing cache surfaces as a NullPointerException on the chained call.
 */
package de.ZenreVo.Friends.Caching;

import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsSpigot.Listeners.Friend_InventoryListeners;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.BungeeCord;

public class FriendsAPI {

	public static List<Frienddata.Friend> getFriends(UUID uuid) {
		assert Frienddata.getData(uuid) != null;
		return Frienddata.getData(uuid).getAll();
	}

	public static List<Frienddata.Friend> getOnlineFriends(UUID uuid) {
		// Filters on the online flag: 1 counts as online and 0 as offline, so a friend with any
		// other value, such as the -1 default, appears in neither list.
		return getFriends(uuid).stream().filter(f -> f.getOnline() == 1).collect(Collectors.toList());
	}

	public static List<Frienddata.Friend> getOfflineFriends(UUID uuid) {
		return getFriends(uuid).stream().filter(f -> f.getOnline() == 0).collect(Collectors.toList());
	}

	public static List<Frienddata.Friend> getFavoriteFriends(UUID uuid) {
		return getFriends(uuid).stream().filter(f -> f.getFavorite() == 1).collect(Collectors.toList());
	}

	public static Frienddata.Friend getFriend(UUID uuid, UUID friend) {
		assert Frienddata.getData(uuid) != null;
		return Frienddata.getData(uuid).getSingle(friend);
	}

	public static Frienddata.Friend getFriend(UUID uuid, String name) {
		assert Frienddata.getData(uuid) != null;
		return Frienddata.getData(uuid).getSingle(name);
	}

	public static Options getOptions(UUID uuid) {
		assert Options.getOptions(uuid) != null;
		return Options.getOptions(uuid);
	}

	public static List<Requestdata.Request> getRequests(UUID uuid) {
		assert Requestdata.getData(uuid) != null;
		return Requestdata.getData(uuid).getAll();
	}

	public static Requestdata.Request getRequest(UUID uuid, UUID request) {
		assert Requestdata.getData(uuid) != null;
		return Requestdata.getData(uuid).getSingle(request);
	}

	public static Requestdata.Request getRequest(UUID uuid, String request) {
		assert Requestdata.getData(uuid) != null;
		return Requestdata.getData(uuid).getSingle(request);
	}

	public static void sendRequest(UUID sendRequestTo, UUID requester, String nameRequester, String message) {
		assert Requestdata.getData(sendRequestTo) != null;
		// Adding through Requestdata writes the row and notifies the target if they are on this
		// proxy, before the plugin message goes out; a null or empty message is sent as the
		// literal NULL.
		Requestdata.getData(sendRequestTo)
				.sendRequest(new Requestdata.Request(requester, nameRequester, message, System.currentTimeMillis()));
		// the target's server shows the request in its menu only when told, as /friends add does
		SpigotChannelListener.sendData(BungeeCord.getInstance().getPlayer(sendRequestTo), "ADD", sendRequestTo.toString(),
				requester.toString(), nameRequester, message == null || message.isEmpty() ? "NULL" : message);
	}

	public static void openFriendInventory(UUID uuid, int page)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
			SecurityException, ClassNotFoundException {
		// Bukkit and the inventory builder are reached by reflection, so where those classes are
		// absent a ClassNotFoundException goes to the caller; the page passed on is whatever
		// Friend_InventoryListeners.setPage returns.
		Object player = Class.forName("org.bukkit.Bukkit").getMethod("getPlayer", UUID.class).invoke(null, uuid);
		Class.forName("de.ZenreVo.FriendsSpigot.Utilities.InventoryBuilder")
				.getMethod("openFriendInventory", Class.forName("org.bukkit.entity.Player"), int.class)
				.invoke(null, player, Friend_InventoryListeners.setPage(uuid, page));
	}

}
