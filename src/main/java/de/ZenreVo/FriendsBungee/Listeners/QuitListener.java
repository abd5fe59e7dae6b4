/*
 * Cleans up after a disconnect: the player's database row is marked offline with the current time
 * in milliseconds, party membership is removed, and online friends are told. The database writes
 * run before the cache check, so they happen even if the player's data never finished loading. The
 * party leave and all friend updates need the loaded cache. Friend updates (an OFFLINE packet, the
 * cached online flag and last-online time, and a quit message) are skipped when join/quit messages
 * are off or the player's offline option is set.
 */
package de.ZenreVo.FriendsBungee.Listeners;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;
import de.ZenreVo.Party.Caching.Partydata;
import de.ZenreVo.Party.Commands.SubCommands.Leave_Command;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

/**
 * Removing data when the player leaves and changing some settings
 */
public class QuitListener implements Listener {

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onQuit(PlayerDisconnectEvent e) {
		ProxiedPlayer p = e.getPlayer();
		new InstantAsyncBungeeSQLUpdate(
				"update friends_playerdata set online='0', lastOnline='" + System.currentTimeMillis() + "' where uuid='" + p.getUniqueId().toString() + "'")
						.update();
		
		if (RedisSynchronizer.isEnabled) {
			// With the Redis synchronizer on, the party-player row is deleted whether or not
			// cached data exists for this player.
			new InstantAsyncBungeeSQLUpdate("delete from fparty_players where uuid='" + p.getUniqueId().toString() + "'").update();
		}

		if (!BungeeDataFetcher.isDataFetchedCompletly(p.getUniqueId()))
			return;

		if (Partydata.getData(p.getUniqueId()) != null) {
			new InstantAsyncBungeeSQLUpdate("delete from fparty_players where uuid='" + p.getUniqueId().toString() + "'").update();
			
			// Leave_Command handles the remaining party changes for this UUID, and it runs only
			// when cached party data exists.
			Leave_Command.performLeaveWithUUID(p.getUniqueId(), true);
		}

		if (!ConfigsBungee.JOIN_QUIT_MESSAGE.getBoolean())
			return;

		if (Options.getOptions(p.getUniqueId()).getOffline() == 1)
			return;

		for (Frienddata.Friend friend : Frienddata.getData(p.getUniqueId()).getAll()) {
			ProxiedPlayer friendP = BungeeCord.getInstance().getPlayer(friend.getUuid());
			if (friendP == null)
				continue;

			// The OFFLINE packet goes out even if the friend's cache has no entry for this player,
			// because it is sent ahead of the check below.
			SpigotChannelListener.sendData(friendP, "OFFLINE", friend.getUuid().toString(), p.getUniqueId().toString());
			// This check runs before the quit message, which reads the same entry. The cached online
			// flag and last-online time change whatever the friend's message settings are.
			if (Frienddata.getData(friendP.getUniqueId()) == null || Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()) == null)
				continue;

			Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).setOnline(0);
			Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).setLastOnline(System.currentTimeMillis());
			Options opt = Options.getOptions(friendP.getUniqueId());
			// Setting 1 always shows the quit, 0 never does, and 2 shows it only when the friend
			// marked this player as a favourite.
			if (opt.getReceiveMSG() == 1 || (opt.getReceiveMSG() != 0 && (opt.getReceiveMSG() != 2 || Frienddata.getData(friendP.getUniqueId()).getSingle(p.getUniqueId()).getFavorite() != 0))) {
				friendP.sendMessage(TextComponent
						.fromLegacyText(Messages.QUIT_MESSAGE.getMessage().replace("%NAME%", Frienddata.getData(friend.getUuid()).getSingle(p.getUniqueId()).getNickname())));
			}

		}

	}
}
