/*
 * Loads a joining player's friend data through BungeeDataFetcher and reacts in its callback once
 * the load reports success. The callback tells the player about pending requests. Then, when
 * join/quit messages are on and the player's offline option is not set, it marks the player online
 * in each online friend's cache and sends ONLINE and CHANGE_SERVER packets to that friend's
 * backend. It also posts a join message if the friend's setting allows. The update notice is sent
 * right after the fetch is started, whatever its outcome.
 */
package de.ZenreVo.FriendsBungee.Listeners;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Playerdata;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

/**
 * Loading friends-data when a player joins
 */
public class JoinListener implements Listener {
	
	/**
	 * @param e The event
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onJoin(PostLoginEvent e) {
		ProxiedPlayer p = e.getPlayer();
		new BungeeDataFetcher(FriendsBungee.getInstance(), p.getUniqueId(), new Callback<Boolean>() {
			
			@Override
			public void accept(Boolean success) {
				// A failed fetch ends here, so no notices or friend updates are sent for this
				// join.
				if (!success) return;
				
				if (ConfigsBungee.NOTIFY_REQUESTS_JOIN.getBoolean()) {
					if (!Requestdata.getData(p.getUniqueId()).getAll().isEmpty())
						p.sendMessage(TextComponent.fromLegacyText(
								Messages.NOTIFY_REQUESTS_JOIN_MSG.getMessage().replace("%REQUESTS_COUNT%", Requestdata.getData(p.getUniqueId()).getSize() + "")));
				}

				// This switch gates not only the chat lines but also the ONLINE packets and cached
				// online flags below.
				if (!ConfigsBungee.JOIN_QUIT_MESSAGE.getBoolean())
					return;

				// With the offline option set, friends get no ONLINE packet and their cached entry
				// for this player is left unchanged.
				if (Options.getOptions(p.getUniqueId()).getOffline() == 1)
					return;

				for (Frienddata.Friend friend : Frienddata.getData(p.getUniqueId()).getAll()) {
					ProxiedPlayer friendP = BungeeCord.getInstance().getPlayer(friend.getUuid());
					if (friendP == null)
						continue;

					Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).setOnline(1);

					SpigotChannelListener.sendData(friendP, "ONLINE", friend.getUuid().toString(), p.getUniqueId().toString());

					// The server is cached and sent to every friend, as on a server switch.
					Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).setServer(Playerdata.getData(p.getUniqueId()).getServer());
					
					SpigotChannelListener.sendData(friendP, "CHANGE_SERVER", friendP.getUniqueId().toString(), p.getUniqueId().toString(), Playerdata.getData(p.getUniqueId()).getServer());

					Options opt = Options.getOptions(friendP.getUniqueId());
					// Setting 1 always shows the join, 0 never does, and 2 shows it only for a
					// favourite; setting 2 with favorite 0 prints nothing.
					if (opt.getReceiveMSG() == 1 || (opt.getReceiveMSG() != 0 && (opt.getReceiveMSG() != 2 || Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).getFavorite() != 0))) {
						friendP.sendMessage(TextComponent.fromLegacyText(
								Messages.JOIN_MESSAGE.getMessage().replace("%NAME%", Frienddata.getData(friend.getUuid()).getSingle(p.getUniqueId()).getNickname())));
					}

				}
				
			}
		}).fetch();

		if (ConfigsBungee.CHECK_FOR_UPDATES.getBoolean()) {
			if (FriendsBungee.getInstance().isUpdateNeeded() && p.hasPermission("Friends.UpdateCheck")) {
				p.sendMessage(TextComponent.fromLegacyText(
						ConfigsBungee.PREFIX.getText() + " \u00A77Your Bungee-Version of Friends is outdated! Please update to a newer version!"));
			}
		}
	}
}
