/*
 * Per-player friend list cache that also mirrors its changes into the friends_frienddata table.
 * Each Frienddata registers itself in a static map under its owner's UUID, where getData and
 * FriendsAPI find it. Writes go through the Bungee or Spigot async SQL updater, depending on the
 * cache flag. Friend holds one friend's record and, outside Bungee, a server-side copy of a player
 * head item.
 */
package de.ZenreVo.Friends.Caching;

import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.Friends.SQL.InstantAsyncSpigotSQLUpdate;
import de.ZenreVo.FriendsSpigot.Utilities.ItemStacks;
import de.ZenreVo.FriendsSpigot.Utilities.NMSManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class Frienddata extends CachedData<Frienddata.Friend, UUID> {

	private static HashMap<UUID, Frienddata> cfrienddata = new HashMap<>();

	public static Frienddata getData(UUID uuid) {
		return cfrienddata.containsKey(uuid) ? cfrienddata.get(uuid) : null;
	}

	public Frienddata(UUID uuid, boolean isBungeeCache) {
		super(uuid, isBungeeCache);
		// A later Frienddata for the same owner replaces the earlier one in the registry, and the
		// next line sets the static flag shared by every Friend, so the most recently built cache
		// decides it.
		cfrienddata.put(uuid, this);
		Friend.isBungeeCache = isBungeeCache;
	}

	@Override
	public void add(Friend newFriend, boolean write) {
		this.addByName(newFriend.getName(), newFriend.getUuid());
		this.add(newFriend.getUuid(), newFriend);

		if (!write) {
			return;
		}

		// Favorite is always written as 0 and canSendMessages as 1, whatever the Friend object
		// holds; only the timestamp is taken from it.
		String statement = new StringBuilder().append("insert into ").append("friends_frienddata")
				.append("(uuid,uuid2,favorite,timestamp,canSendMessages) values ").append("('").append(this.getUUID().toString())
				.append("','").append(newFriend.getUuid().toString()).append("','").append("0").append("','")
				.append(newFriend.getTimestamp()).append("','").append("1").append("');").toString();

		if (isBungeeCache()) {
			new InstantAsyncBungeeSQLUpdate(statement).update();
		} else {
			new InstantAsyncSpigotSQLUpdate(statement).update();
		}
	}

	@Override
	public Friend remove(UUID uuid) {
		// Friends not in the cache return null without touching the database.
		if (!this.contains(uuid)) {
			return null;
		}

		String statement = new StringBuilder().append("delete from ").append("friends_frienddata").append(" where ")
				.append("uuid='").append(this.getUUID()).append("' and ").append("uuid2='").append(uuid.toString())
				.append("'").toString();

		if (isBungeeCache()) {
			new InstantAsyncBungeeSQLUpdate(statement).update();
		} else {
			new InstantAsyncSpigotSQLUpdate(statement).update();
		}
		return this.removeData(uuid);
	}

	public static class Friend extends UserCache {

		public static boolean isBungeeCache = false;

		// nms
		private Object basicItem;

		public Friend(UUID uuid, long friendsSince, String name, String nickname, int favorite, int online,
				long lastOnline, String server, String status, int canSendMessages) {
			super(uuid, friendsSince, name, nickname, favorite, online, lastOnline, server, status, canSendMessages);

			if (!isBungeeCache) {
				// The head is converted once here; on failure the trace is printed and basicItem
				// stays null.
				try {
					this.basicItem = NMSManager.getBukkitClass("inventory.CraftItemStack")
							.getMethod("asNMSCopy", ItemStack.class)
							.invoke(null, ItemStacks.createBasicHead(uuid));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		public ItemStack getBasicHead() {
			// Each call converts the stored copy back, so callers get a fresh Bukkit item; on
			// Bungee this returns null.
			if (!isBungeeCache) {
				try {
					return (ItemStack) NMSManager.getBukkitClass("inventory.CraftItemStack")
							.getMethod("asBukkitCopy", NMSManager.getNMSClass("ItemStack")).invoke(null, this.basicItem);
				} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
						| NoSuchMethodException | SecurityException | ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

	}

}
