/*
 * Holds the pending party invitations received by one player, keyed by the inviting player's UUID.
 * Every instance is kept in a static map so that getData can find it by the invited player's UUID,
 * and constructing a new one replaces any earlier entry for that UUID. With Redis synchronization
 * on, add and remove mirror each change into fparty_requests asynchronously. sendRequest stores an
 * invitation and then notifies the invited player if they are connected to this proxy.
 */
package de.ZenreVo.Party.Caching;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Friends.Caching.CachedData;
import de.ZenreVo.Friends.Caching.UserCache;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Utilities.TextComponentBuilder;
import de.ZenreVo.Party.Utilities.PConfigsBungee;
import de.ZenreVo.Party.Utilities.PMessages;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PRequestdata extends CachedData<PRequestdata.PRequest, UUID> {

	private static HashMap<UUID, PRequestdata> cPRequestData = new HashMap<>();
	
	public static PRequestdata getData(UUID uuid) {
		return cPRequestData.containsKey(uuid) ? cPRequestData.get(uuid) : null;
	}
	
	public PRequestdata(UUID uuid) {
		super(uuid, true);
		cPRequestData.put(uuid, this);
	}
	
	@Override
	public void add(PRequest newRequest, boolean write) {
		// Stores the request under the inviter's UUID and indexes the inviter's name. SQL is
		// written whenever Redis sync is enabled, whatever the write flag says, and the upsert
		// replaces party_id and timestamp when this inviter already has a row for this player.
		this.add(newRequest.getUuid(), newRequest);
		this.addByName(newRequest.getName(), newRequest.getUuid());
		if(RedisSynchronizer.isEnabled)
			new InstantAsyncBungeeSQLUpdate("insert into fparty_requests(uuid,uuid2,party_id,timestamp) values ('" + getUUID().toString() + "','" + newRequest.getUuid().toString() + "','" + newRequest.getParty_id() + "','" + newRequest.getTimestamp() + "') on duplicate key update party_id=values(party_id), timestamp=values(timestamp)").update();
	}

	@Override
	public PRequest remove(UUID uuid) {
		// An unknown inviter returns null without touching the database.
		if(!contains(uuid)) return null; 
		if(RedisSynchronizer.isEnabled)
			new InstantAsyncBungeeSQLUpdate("delete from fparty_requests where uuid='" + getUUID().toString() + "' and uuid2='" + uuid.toString() + "'").update();
		return removeData(uuid);
	}

	public PRequest getLatest() {
		List<PRequest> requests = getAll();
		// Treats the last entry of getAll as the latest request; returns null when there are none.
		return requests.isEmpty() ? null : requests.get(requests.size() - 1);
	}

	public void sendRequest(PRequest newRequest) {
		add(newRequest, true);
		// An offline invited player still gets the request stored, but no message.
		if(BungeeCord.getInstance().getPlayer(this.getUUID()) == null) return;
		ProxiedPlayer invited = BungeeCord.getInstance().getPlayer(this.getUUID());
		invited.sendMessage(TextComponent.fromLegacyText(PMessages.CMD_INVITE_RECEIVED.getMessage().replace("%NAME%", newRequest.getName())));
		// The plain-text message is always sent, and the clickable component follows only when the
		// party config enables it.
		if(!PConfigsBungee.PARTY_CLICKABLE_MESSAGES.getBoolean()) return;
		invited.sendMessage(TextComponentBuilder.FriendComponents.createPartyRequest(newRequest.getName()));
	}

	public static class PRequest extends UserCache {

		private int party_id;

		public PRequest(UUID uuid, String name, long timestamp, int party_id) {
			super(uuid, name, timestamp);
			this.party_id = party_id;
		}

		public int getParty_id() {
			return party_id;
		}
	}
}
