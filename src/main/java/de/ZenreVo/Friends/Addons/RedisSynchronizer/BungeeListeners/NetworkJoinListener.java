/*
 * Reacts to a player joining anywhere on the RedisBungee network by updating the cached entries
 * that friends on this proxy hold for that player. onJoin skips players connected to this proxy,
 * then performJoin runs one DataFetcher query and handles its rows in the callback. For each
 * friend found online here, it marks the joiner online and stores the joiner's server in the
 * friend's Frienddata. It also sends ONLINE and CHANGE_SERVER through SpigotChannelListener and
 * may show a join message.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners;

import com.imaginarycode.minecraft.redisbungee.events.PlayerJoinedNetworkEvent;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.SQL.DataFetcher;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.Messages;

import java.sql.ResultSet;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class NetworkJoinListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinedNetworkEvent e) {
        // players on this proxy are announced by the local JoinListener
        if (BungeeCord.getInstance().getPlayer(e.getUuid()) != null) return;
        performJoin(e.getUuid());
    }

    /**
     * Static, so it needs only the joining player's UUID. Each result row is one friend (uuid2)
     * together with the joiner's offline option and current server.
     */
    public static void performJoin(UUID uuid) {
        new DataFetcher("select f.uuid2 as uuid2,o.offline as offline,p.server as server from friends_frienddata f left join friends_options o using (uuid) join friends_playerdata p using (uuid) where uuid='" + uuid.toString() + "'", new Callback<DataFetcher>() {

            @Override
            public void accept(DataFetcher t) {
                try {
                    ResultSet rs = t.getResultSet();

                    while (rs.next()) {
                        // The offline value comes from the joiner's options, so the first row with
                        // 1 ends the whole callback before any friend is touched. With the left
                        // join, a missing options row gives NULL, and getInt reads NULL as 0.
                        if (rs.getInt("offline") == 1) {
                            return;
                        }

                        UUID friendUUID = UUID.fromString(rs.getString("uuid2"));
                        ProxiedPlayer friendP = BungeeCord.getInstance().getPlayer(friendUUID);
                        // Only friends connected to this proxy have a player object to update.
                        if (friendP == null) {
                            continue;
                        }
                        Frienddata.getData(friendP.getUniqueId()).getSingle(uuid).setOnline(1);

                        SpigotChannelListener.sendData(friendP, "ONLINE", friendUUID.toString(), uuid.toString());

                        // The cached server is set before CHANGE_SERVER is sent.
                        Frienddata.getData(friendP.getUniqueId()).getSingle(uuid).setServer(rs.getString("server"));

                        SpigotChannelListener.sendData(friendP, "CHANGE_SERVER", friendP.getUniqueId().toString(), uuid.toString(), rs.getString("server"));

                        Options opt = Options.getOptions(friendP.getUniqueId());
                        // receiveMSG 0 never shows the message and 1 always does. A value of 2
                        // shows it only when the joiner is a favorite, and any other value shows
                        // it. For example, 2 with favorite 0 sends nothing.
                        if (opt.getReceiveMSG() == 1 || (opt.getReceiveMSG() != 0 && (opt.getReceiveMSG() != 2 || Frienddata.getData(friendP.getUniqueId()).getSingle(uuid).getFavorite() != 0))) {
                            friendP.sendMessage(TextComponent.fromLegacyText(Messages.JOIN_MESSAGE.getMessage().replace("%NAME%", Frienddata.getData(friendUUID).getSingle(uuid).getNickname())));
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                } finally {
                    t.close(true);
                }
                t.close(true);
            }
        }).fetch();
    }
}
