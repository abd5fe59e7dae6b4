/*
 * Removes a friendship by name. It checks permission, argument count and that the name is in the
 * sender's cached friend list, then removes the entry from the sender's cache, confirms this to
 * the sender and informs the other servers. The removed friend's side is then handled one of two
 * ways. If they are on this proxy with fully fetched data, their cache and servers are updated and
 * they are told. Otherwise their database row is deleted directly. Either way, a removal event is
 * fired.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Events.PlayerRemoveFriendEvent;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Remove_Command {

    public Remove_Command(final FriendsBungee friends, final ProxiedPlayer p, final String[] args) {
        if (!p.hasPermission("Friends.Commands.Remove") && !p.hasPermission("Friends.Commands.*")) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
            return;
        }

        // Exactly two arguments: the subcommand and the friend's name.
        if (args.length != 2) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends remove <Name>")));
            return;
        }

        final String toRemove = args[1];

        // The name is looked up in the sender's cache as typed; null means the two are not
        // friends.
        if (Frienddata.getData(p.getUniqueId()).getSingle(toRemove) == null) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_REMOVE_NO_FRIENDS.getMessage().replace("%NAME%", toRemove)));
            return;
        }

        // The removed entry is returned and kept, because its UUID is needed for the channel
        // message, the database delete and the event.
        final Frienddata.Friend friend = Frienddata.getData(p.getUniqueId()).remove(toRemove);
        p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_REMOVE_FRIEND_REMOVED.getMessage().replace("%NAME%", toRemove)));

        // Send SpigotChannel data to your other servers
        SpigotChannelListener.sendData(p, "REMOVE", p.getUniqueId().toString(), friend.getUuid().toString());

        // Looks the removed friend up on the proxy by the typed name; null means they are not
        // connected here.
        final ProxiedPlayer toRemoveP = BungeeCord.getInstance().getPlayer(toRemove);
        // The cache on the friend's side is edited only if all their data has been fetched.
        // Otherwise the other branch removes the stored row in the database instead.
        if (toRemoveP != null && BungeeDataFetcher.isDataFetchedCompletly(toRemoveP.getUniqueId())) {
            // Update cache on your other servers
            SpigotChannelListener.sendData(toRemoveP, "REMOVE", toRemoveP.getUniqueId().toString(), p.getUniqueId().toString());
            // Update cache here
            Frienddata.getData(toRemoveP.getUniqueId()).remove(p.getUniqueId());

            // The friend is told using the sender's current name.
            toRemoveP.sendMessage(TextComponent.fromLegacyText(Messages.CMD_REMOVE_FRIEND_REMOVED.getMessage().replace("%NAME%", p.getName())));
        } else {
            // Deletes the friend's own row, where they are uuid and the sender is uuid2.
            new InstantAsyncBungeeSQLUpdate("delete from friends_frienddata where uuid='" + friend.getUuid().toString() + "' and uuid2='" + p.getUniqueId().toString() + "'").update();
        }
        // The event takes the removed friend's UUID first and the remover's UUID second, both as
        // strings.
        BungeeCord.getInstance().getPluginManager().callEvent(new PlayerRemoveFriendEvent(friend.getUuid().toString(), p.getUniqueId().toString()));
    }
}
