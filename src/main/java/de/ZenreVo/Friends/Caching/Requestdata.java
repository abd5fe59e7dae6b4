/*
 * Per-player cache of incoming friend requests that mirrors additions and removals into the
 * friends_requests table. Each instance registers in a static map under the receiving player's
 * UUID, and its entries are Requests keyed by the sender's UUID. sendRequest is the path for new
 * requests: it stores and persists the request, then messages the receiver if they are connected
 * to this proxy.
 */
package de.ZenreVo.Friends.Caching;

import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.Friends.SQL.InstantAsyncSpigotSQLUpdate;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.FriendsBungee.Utilities.TextComponentBuilder;

import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Requestdata extends CachedData<Requestdata.Request, UUID> {

	private static HashMap<UUID, Requestdata> cRequestdata = new HashMap<>();

	public static Requestdata getData(UUID uuid) {
		return cRequestdata.containsKey(uuid) ? cRequestdata.get(uuid) : null;
	}

	public Requestdata(UUID uuid, boolean isBungeeCache) {
		super(uuid, isBungeeCache);
		cRequestdata.put(uuid, this);
	}

	@Override
	public void add(Request newRequest, boolean write) {
		this.addByName(newRequest.getName(), newRequest.getUuid());
		this.add(newRequest.getUuid(), newRequest);

		if (!write) {
			return;
		}

		// the message is user input, so backslashes and quotes are escaped before it goes into the statement
		String message = newRequest.getMessage() == null ? ""
				: newRequest.getMessage().replace("\\", "\\\\").replace("'", "''");
		String statment = new StringBuilder().append("insert into ").append("friends_requests")
				.append("(uuid,uuid2,message,timestamp) values ").append("('").append(this.getUUID().toString())
				.append("','").append(newRequest.getUuid().toString()).append("','")
				.append(message).append("','").append(newRequest.getTimestamp()).append("')")
				.toString();

		if (this.isBungeeCache()) {
			new InstantAsyncBungeeSQLUpdate(statment).update();
		} else {
			new InstantAsyncSpigotSQLUpdate(statment).update();
		}
	}

	@Override
	public Request remove(UUID uuid) {
		if (!this.contains(uuid)) {
			// Requests not in the cache return null and issue no delete.
			return null;
		}

		String statement = new StringBuilder().append("delete from ").append("friends_requests").append(" where ")
				.append("uuid='").append(this.getUUID().toString()).append("' and ").append("uuid2='")
				.append(uuid.toString()).append("'").toString();

		if (this.isBungeeCache()) {
			new InstantAsyncBungeeSQLUpdate(statement).update();
		} else {
			new InstantAsyncSpigotSQLUpdate(statement).update();
		}
		return this.removeData(uuid);
	}

	/**
	 * Drops the request from memory only and leaves the database row, unlike remove.
	 */
	public Request removeNonPersistant(UUID uuid) {
		return this.removeData(uuid);
	}

	public void sendRequest(Request newRequest) {
		this.add(newRequest, true);

		// getPlayer returns null when the receiver is not on this proxy; the request is still
		// saved, just not announced.
		if (BungeeCord.getInstance().getPlayer(this.getUUID()) == null) {
			return;
		}

		ProxiedPlayer toAddP = BungeeCord.getInstance().getPlayer(this.getUUID());
		toAddP.sendMessage(TextComponent.fromLegacyText(
				Messages.CMD_ADD_RECEIVE_REQUEST.getMessage().replace("%NAME%", newRequest.getName())));
		// Up to three messages follow: the base notice, a clickable component when enabled in
		// config, and the request text when enabled and non-empty.
		if (ConfigsBungee.CLICKABLE_MESSAGES.getBoolean()) {
			toAddP.sendMessage(TextComponentBuilder.FriendComponents.createFriendRequest(newRequest.getName()));
		}
		if (ConfigsBungee.ADDMESSAGE_ENABLE.getBoolean() && newRequest.getMessage() != null && newRequest.getMessage().length() > 0) {
			toAddP.sendMessage(TextComponent.fromLegacyText(Messages.CMD_ADD_RECEIVE_REQUEST_MESSAGE.getMessage()
					.replace("%MESSAGE%", newRequest.getMessage())));
		}
	}

	public static class Request extends UserCache {

		/**
		 * Online, favorite, canSendMessages and lastOnline are set to -1, and nickname, server and
		 * status to null.
		 */
		public Request(UUID uuid, String name, String message, long timestamp) {
			super(uuid, name, message, timestamp);
		}

	}

}
