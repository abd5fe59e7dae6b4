/*
 * Handles the friends nickname subcommand by checking the arguments, confirming the named player
 * is in the sender's cached friend list, and validating the nickname's length and its content
 * against the configured forbidden phrases. Once every check passes, the nickname is written to
 * the cached friend entry, saved to the database asynchronously, confirmed to the sender and sent
 * to the other servers over the channel listener.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Nickname_Command {

    public Nickname_Command(final FriendsBungee friends, final ProxiedPlayer p, final String[] args) {
        // Exactly three arguments are accepted (subcommand, friend name, nickname), so a nickname
        // can never contain spaces.
        if (args.length != 3) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends nickname <Player> <Nickname>")));
            return;
        }

        final String toNick = args[1];

        // The friend is looked up by the name exactly as typed; a null result means this name is
        // not in the sender's cached friend list.
        if (Frienddata.getData(p.getUniqueId()).getSingle(toNick) == null) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_NICKNAME_NOFRIENDS.getMessage().replace("%NAME%", toNick)));
            return;
        }
        String nick = "";

        // Joins every argument from index 2 with a leading space. Because only three arguments get
        // this far, the loop runs once: for {"nickname", "Steve", "Bob"} it builds " Bob", and the
        // substring below strips the first character to give "Bob".
        for (int i = 2; i < args.length; i++) {
            nick = nick + " " + args[i];
        }
        nick = nick.substring(1);
        // Up to 16 characters are allowed; a 17-character nickname is rejected.
        if (nick.length() > 16) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_NICKNAME_NICK_LENGTH.getMessage()));
            return;
        }
        if (ConfigsBungee.NICK_CHECK_FOR_ABUSIVE_WORDS.getBoolean()) {
            for (final String phrase : ConfigsBungee.getForbiddenPhrases()) {
                // Both sides are lowercased, so the match ignores case and finds the phrase
                // anywhere inside the nickname. Only the first matching phrase is reported.
                if (nick.toLowerCase().contains(phrase.toLowerCase())) {
                    p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_NICKNAME_ABUSIVE_PHRASE.getMessage().replace("%PHRASE%", phrase)));
                    return;
                }
            }
        }
        // New Nickname (all checks passed)
        nick = nick.startsWith(" ") ? nick.substring(1) : nick;

        // Fetches the same cached entry found by the earlier check, so it is not null here.
        final Frienddata.Friend friend = Frienddata.getData(p.getUniqueId()).getSingle(toNick);
        friend.setNickname(nick);
        // The values are passed as parameters. Only the row owned by the sender (uuid) for this
        // friend (uuid2) is changed.
        InstantAsyncBungeeSQLUpdate.update("update friends_frienddata set nickname=? where uuid=? and uuid2=?", nick, p.getUniqueId().toString(), friend.getUuid().toString());

        p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_NICKNAME_SET_NICK.getMessage().replace("%NAME%", toNick).replace("%NICKNAME%", nick)));

        // Send SpigotChannel data to your other servers
        SpigotChannelListener.sendData(p, "NICKNAME", p.getUniqueId().toString(), friend.getUuid().toString(), nick);
    }
}
