/*
 * Keeps a player's current server in step when they switch servers. The database row is written
 * first. Once the player's cache is loaded, the cached Playerdata, any party and each online
 * friend are updated. Party members go to the backend as one PARTYREFRESH packet. Each online
 * friend's cached entry for the player gets the new server and a CHANGE_SERVER packet, and a chat
 * notice follows only if the config, the friend's message setting and the player's offline option
 * all allow it.
 */
package de.ZenreVo.FriendsBungee.Listeners;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Playerdata;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

/**
 * Handles players switching to another server
 */
public class ChangeServerListener implements Listener {

	/**
	 * When a player switches server
	 * 
	 * @param e The event
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChange(ServerSwitchEvent e) {
		ProxiedPlayer p = e.getPlayer();
		// The database write comes before the cache check, so the stored server stays current even
		// while the player's cached data is still being fetched.
		new InstantAsyncBungeeSQLUpdate("update friends_playerdata set server='" + p.getServer().getInfo().getName() + "' where uuid='" + p.getUniqueId().toString() + "'")
				.update();
		if (!BungeeDataFetcher.isDataFetchedCompletly(p.getUniqueId()))
			return;
		Playerdata.getData(p.getUniqueId()).setServer(p.getServer().getInfo().getName());

		if (Partydata.getData(p.getUniqueId()) != null) {
			Partydata pdata = Partydata.getData(p.getUniqueId());
			String memberData = "";
			for (Partydata.Member memb : pdata.getAll()) {
				memberData += memb.getUuid().toString() + "#" + memb.getName() + "#" + memb.getLeader() + "@";
			}
			// Members are joined as uuid#name#leader entries, each followed by '@', and the last
			// '@' is cut here. Two members give 'A#Ann#LA@B#Bob#LB'; with no members the string
			// stays empty.
			memberData = memberData.endsWith("@") ? memberData.substring(0, memberData.length() - 1) : memberData;
			SpigotChannelListener.sendData(p, "PARTYREFRESH", pdata.getParty_id() + "", pdata.getServer(), memberData);
		}

		for (Frienddata.Friend friend : Frienddata.getData(p.getUniqueId()).getAll()) {
			ProxiedPlayer friendP = BungeeCord.getInstance().getPlayer(friend.getUuid());
			if (friendP == null)
				continue;

			// This updates the entry in the friend's cache that is keyed by this player's UUID, so
			// the friend's own copy of this player shows the new server.
			Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).setServer(p.getServer().getInfo().getName());

			SpigotChannelListener.sendData(friendP, "CHANGE_SERVER", friendP.getUniqueId().toString(), p.getUniqueId().toString(), p.getServer().getInfo().getName());

			if (!ConfigsBungee.NOTIFY_SERVER_CHANGE.getBoolean())
				continue;

			int receiveMSGFriend = Options.getOptions(friendP.getUniqueId()).getReceiveMSG();
			// receiveMSG 0 blocks all notices and 2 allows only favourites. A friend with 2 who
			// has not marked this player (favorite 0) is skipped, while 1 or any other value lets
			// the notice through.
			if (receiveMSGFriend == 0 || (receiveMSGFriend == 2 && Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).getFavorite() == 0))
				continue;

			// This player's offline option suppresses the notice, so he stays hidden.
			if (Options.getOptions(p.getUniqueId()).getOffline() == 1)
				continue;

			friendP.sendMessage(TextComponent.fromLegacyText(
					Messages.NOTIFY_SERVER_CHANGE.getMessage().replace("%SERVER%", p.getServer().getInfo().getName()).replace("%NAME%", p.getName())));

		}
	}

}
