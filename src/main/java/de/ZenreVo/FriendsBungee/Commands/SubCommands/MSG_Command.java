/*
 * Handles the friends private-message subcommand: it checks permission, argument count, the config
 * switch and self-messaging, then resolves the target either through an asynchronous SQL lookup
 * when the Redis synchronizer is enabled or through the local proxy's online players otherwise.
 * Both paths require friendship unless the sender has the bypass permission. Both then call
 * validateMsg, which checks the target's online, offline and message options, builds the text and
 * records a reply entry. Finally the sender gets the formatted message and a PlayerSendMSGEvent is
 * fired; only the local path also delivers to the target directly and echoes to spies.
 */
package de.ZenreVo.FriendsBungee.Commands.SubCommands;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.UserCache;
import de.ZenreVo.Friends.SQL.BungeeDataFetcher;
import de.ZenreVo.Friends.SQL.DataFetcher;
import de.ZenreVo.FriendsBungee.Commands.CommandManager;
import de.ZenreVo.FriendsBungee.Events.PlayerSendMSGEvent;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.sql.ResultSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class MSG_Command {

    /**
     * Maps a receiver's UUID to a UserCache describing the last sender who messaged them. It is
     * shared across all command instances, and each new message overwrites the receiver's entry.
     */
    private static ConcurrentHashMap<UUID,UserCache> REPLY = new ConcurrentHashMap<>();

    /**
     * Returns null when the receiver has no recorded sender.
     */
    public static UserCache getReply(UUID uuid) {
        return REPLY.containsKey(uuid) ? REPLY.get(uuid) : null;
    }
    public static void setReply(UUID receiver, UserCache cache) {
        REPLY.put(receiver,cache);
    }

    /**
     * Argument layout is args[0] as the subcommand, args[1] as the target name and args[2..] as
     * message words.
     */
    public MSG_Command(FriendsBungee friends, ProxiedPlayer p, String[] args) {
        if (!p.hasPermission("Friends.Commands.Msg") && !p.hasPermission("Friends.Commands.*")) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.NO_PERMISSIONS.getMessage()));
            return;
        }
        // At least three arguments guarantee that validateMsg has one message word to join.
        if (args.length < 3) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_WRONG_USAGE.getMessage().replace("%USAGE%", "/friends msg <Name> <Message>")));
            return;
        }
        if (!ConfigsBungee.FRIEND_MSG_ENABLE.getBoolean()) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_UNKNOWN_COMMAND.getMessage()));
            return;
        }
        String toSend = args[1];
        ProxiedPlayer toSendP = BungeeCord.getInstance().getPlayer(toSend);

        // Names are compared case-insensitively, so "Bob" cannot message "bob".
        if (toSend.toLowerCase().equals(p.getName().toLowerCase())) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_MSG_SEND_SELF.getMessage().replace("%NAME%",toSend)));
            return;
        }

        // With Redis enabled the target may be on another proxy, so its state is read from the
        // database by name rather than from local players.
        if (RedisSynchronizer.isEnabled) {
            // escape the user-supplied name before embedding it in the SQL literal
            String escapedName = toSend.replace("\\", "\\\\").replace("'", "''");
            // The left join on frienddata with f.uuid as the target and uuid2 as the sender yields
            // the target's favorite flag for the sender, defaulting to '0' when no row exists.
            new DataFetcher("select p.online as online, p.uuid as uuid, o.offline as offline, o.receiveMsg as msg, COALESCE(f.favorite,'0') as favorite from friends_playerdata p left join friends_options o using (uuid) left join friends_frienddata f on f.uuid=p.uuid and f.uuid2='" +
                    p.getUniqueId().toString() + "' where p.name = '" + escapedName + "'", new Callback<DataFetcher>() {
                @Override
                public void accept(DataFetcher fetcher) {
                    try {
                        ResultSet rs = fetcher.getResultSet();
                        // No player row for that name is reported the same way as an offline
                        // player.
                        if (!rs.next()) {
                            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_MSG_OFFLINE.getMessage().replace("%NAME%",toSend)));
                            return;
                        }

                        if (!(p.hasPermission("Friends.Commands.Msg.FriendByPass") || Frienddata.getData(p.getUniqueId()).getSingle(toSend) != null)) {
                            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_MSG_NOFRIENDS.getMessage().replace("%NAME%",toSend)));
                            return;
                        }

                        // With the bypass permission, favorite is forced to 1.
                        String msg = validateMsg(p, UUID.fromString(rs.getString("uuid")), toSend, rs.getInt("online"), rs.getInt("offline"), rs.getInt("msg"),  p.hasPermission("Friends.Commands.Msg.FriendByPass") ? 1 : rs.getInt("favorite"), args);
                        if (msg == null) {
                            return;
                        }
                        String message = Messages.CMD_MSG_MSG.getMessage().replace("%NAME%", toSend).replace("%SENDER%", p.getName()).replace("%MESSAGE%", msg);
                        p.sendMessage(TextComponent.fromLegacyText(message));
                        // The target is not messaged here; the event carries the formatted message
                        // and target UUID.
                        BungeeCord.getInstance().getPluginManager().callEvent(new PlayerSendMSGEvent(UUID.fromString(rs.getString("uuid")), toSend,p.getUniqueId(),p.getName(),message));
                        fetcher.close(true);
                    } catch (Exception ignored) {
                    } finally {
                        fetcher.close(true);
                    }
                }
            }).fetch();
            return;
        }
        // The target must be connected to this proxy and have its data fully loaded.
        if (!(toSendP != null && BungeeDataFetcher.isDataFetchedCompletly(toSendP.getUniqueId()))) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_MSG_OFFLINE.getMessage().replace("%NAME%", toSend)));
            return;
        }
        if (!(p.hasPermission("Friends.Commands.Msg.FriendByPass") || Frienddata.getData(p.getUniqueId()).getSingle(toSendP.getUniqueId()) != null)) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_MSG_NOFRIENDS.getMessage().replace("%NAME%", toSend)));
            return;
        }
        Options opt = Options.getOptions(toSendP.getUniqueId());
        // online is always 1 here because toSendP was already checked non-null. favorite is read
        // from the target's friend entry for the sender.
        String msg = validateMsg(p, toSendP.getUniqueId(), toSend, toSendP != null ? 1 : 0, opt.getOffline(), opt.getReceiveMSG(), p.hasPermission("Friends.Commands.Msg.FriendByPass") ? 1 : Frienddata.getData(toSendP.getUniqueId()).getSingle(p.getUniqueId()).getFavorite(), args);
        if (msg == null) {
            return;
        }
        String message = Messages.CMD_MSG_MSG.getMessage().replace("%NAME%", toSend).replace("%SENDER%", p.getName()).replace("%MESSAGE%", msg);
        p.sendMessage(TextComponent.fromLegacyText(message));
        toSendP.sendMessage(TextComponent.fromLegacyText(message));
        // Unlike the Redis path, this event carries the raw message text rather than the formatted
        // one.
        BungeeCord.getInstance().getPluginManager().callEvent(new PlayerSendMSGEvent(toSendP.getUniqueId(), toSendP.getName(), p.getUniqueId(), p.getName(), msg));
        for (ProxiedPlayer spy : CommandManager.getSpyers()) {
            if (spy != null) {
                spy.sendMessage(TextComponent.fromLegacyText(Messages.CMD_SPYCHAT_FORMAT_PRIVATE.getMessage().replace("%SENDER%", p.getName()).replace("%RECEIVER%", toSendP.getName()).replace("%MESSAGE%", msg)));
            }
        }
    }
     /**
      * Returns the joined message text when delivery is allowed, or null after telling the sender
      * why it was refused. Each int follows the database convention of the callers, where online
      * is 0 or nonzero and offline is 1 to appear offline.
      */
     private String validateMsg(ProxiedPlayer p, UUID toSendUUID, String nameToSend, int online, int offline, int receiveMsg, int favorite, String[] args) {
        if (!(online != 0 && offline != 1)) {
            p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_MSG_OFFLINE.getMessage().replace("%NAME%",nameToSend)));
            return null;
        }
        // Delivery is refused when receiveMsg is 0, or when receiveMsg is 2 and the sender is not
        // a favorite, unless the sender can bypass. For example, receiveMsg 2 with favorite 1
        // delivers, while receiveMsg 2 with favorite 0 is refused.
        if (!((receiveMsg == 0 || (receiveMsg == 2 && favorite == 0)) && !(p.hasPermission("Friends.Commands.Msg.FriendByPass")))) {
            String msg = "";
            for (int i = 2; i < args.length; i++) {
                msg = msg + " " + args[i];
            }
            // Each word was prefixed with a space, so this drops the leading one; for example,
            // args {msg, Bob, hi, there} gives "hi there".
            msg = msg.substring(1);
            if (ConfigsBungee.FIENED_MSG_FLAG.getBoolean()) {
                // Matching is a case-insensitive substring test, and the first matching phrase
                // aborts the message.
                for (String forbidden : ConfigsBungee.getForbiddenPhrases()) {
                    if (msg.toLowerCase().contains(forbidden.toLowerCase())) {
                        p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_MSG_ABUSIVE_PHRASE.getMessage().replace("%PHRASE%", forbidden)));
                        return null;
                    }
                }
            }
            // The entry is recorded before the callers send anything, keyed by the receiver so
            // they can answer this sender.
            REPLY.put(toSendUUID,new UserCache(p.getUniqueId(),0L,p.getName(),null,0,online,online,nameToSend,msg,favorite));
            // The plugin-channel "MSG" notice goes only to a receiver connected to this proxy.
            if (BungeeCord.getInstance().getPlayer(toSendUUID) != null) {
                SpigotChannelListener.sendData(BungeeCord.getInstance().getPlayer(toSendUUID),"MSG");
            }
            return msg;
        }
        p.sendMessage(TextComponent.fromLegacyText(Messages.CMD_MSG_NOMSG.getMessage().replace("%NAME%",nameToSend)));
        return null;
    }
}
