/*
 * Mirrors the join handling for players leaving the network. For each friend online on this proxy,
 * it sets the leaver's cached entry to offline with the current time as last-online and sends
 * OFFLINE through SpigotChannelListener. onQuit handles leavers reported by RedisBungee that are
 * not on this proxy and also sends the quit message, depending on the friend's receive option.
 * performQuit takes only a UUID and updates the cache and channel without writing any chat text.
 * Both run one DataFetcher query, process its rows in the callback and close the fetcher in
 * finally.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners;

import com.imaginarycode.minecraft.redisbungee.events.PlayerLeftNetworkEvent;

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

public class NetworkQuitListener implements Listener {

    @EventHandler
    public void onQuit(PlayerLeftNetworkEvent e) {
        // players on this proxy are announced by the local QuitListener
        if (BungeeCord.getInstance().getPlayer(e.getUuid()) != null) return;
        // This is an inner join with friends_options, so a leaver with no options row yields no
        // rows and nobody here is updated.
        new DataFetcher("select f.uuid2 as uuid2,o.offline as offline from friends_frienddata f join friends_options o using (uuid) where uuid='" + e.getUuid().toString() + "'", new Callback<DataFetcher>() {

            @Override
            public void accept(DataFetcher t) {

                try {
                    ResultSet rs = t.getResultSet();

                    while (rs.next()) {
                        // As in the join handling, the first row with the leaver's offline flag
                        // set returns before any friend is processed.
                        if (rs.getInt("offline") == 1) {
                            return;
                        }

                        UUID friendUUID = UUID.fromString(rs.getString("uuid2"));
                        ProxiedPlayer friendP = BungeeCord.getInstance().getPlayer(friendUUID);
                        if (friendP == null) {
                            continue;
                        }
                        // Friends whose cache, or whose entry for the leaver, is not loaded are
                        // skipped instead of being dereferenced.
                        if (Frienddata.getData(friendP.getUniqueId()) == null || Frienddata.getData(friendP.getUniqueId()).getSingle(e.getUuid()) == null) {
                            continue;
                        }
                        Frienddata.getData(friendP.getUniqueId()).getSingle(e.getUuid()).setOnline(0);
                        // Last-online is stored as epoch milliseconds from this proxy's clock.
                        Frienddata.getData(friendP.getUniqueId()).getSingle(e.getUuid()).setLastOnline(System.currentTimeMillis());

                        // OFFLINE is sent only after the cache already shows the leaver as
                        // offline.
                        SpigotChannelListener.sendData(friendP, "OFFLINE", friendUUID.toString(), e.getUuid().toString());
                        Options opt = Options.getOptions(friendP.getUniqueId());
                        // The same receive rule applies. With 2, the message goes out only if the
                        // leaver is marked as a favorite; with 0 it never does.
                        if (opt.getReceiveMSG() == 1 || (opt.getReceiveMSG() != 0 && (opt.getReceiveMSG() != 2 || Frienddata.getData(friendP.getUniqueId()).getSingle(e.getUuid()).getFavorite() != 0))) {
                            // The name shown is the nickname that this friend's cache holds for
                            // the leaver.
                            friendP.sendMessage(TextComponent.fromLegacyText(Messages.QUIT_MESSAGE.getMessage().replace("%NAME%", Frienddata.getData(friendUUID).getSingle(e.getUuid()).getNickname())));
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

    /**
     * Here the query reads no offline option, so every friend row is processed whatever the
     * leaver's settings are.
     */
    public static void performQuit(UUID uuid) {
        new DataFetcher("select uuid2 from friends_frienddata where uuid='" + uuid.toString() + "'", new Callback<DataFetcher>() {

            @Override
            public void accept(DataFetcher t) {
                try {
                    ResultSet rs = t.getResultSet();

                    while (rs.next()) {
                        UUID friendUUID = UUID.fromString(rs.getString("uuid2"));
                        ProxiedPlayer friendP = BungeeCord.getInstance().getPlayer(friendUUID);
                        if (friendP == null) {
                            continue;
                        }
                        // Any friend with no loaded cache entry for the leaver is skipped.
                        if (Frienddata.getData(friendP.getUniqueId()) == null || Frienddata.getData(friendP.getUniqueId()).getSingle(uuid) == null) {
                            continue;
                        }
                        Frienddata.getData(friendP.getUniqueId()).getSingle(uuid).setOnline(0);
                        Frienddata.getData(friendP.getUniqueId()).getSingle(uuid).setLastOnline(System.currentTimeMillis());

                        // Unlike in onQuit, the receive option is read but no message is sent.
                        SpigotChannelListener.sendData(friendP, "OFFLINE", friendUUID.toString(), uuid.toString());
                        Options opt = Options.getOptions(friendP.getUniqueId());
                        if (opt.getReceiveMSG() == 1 || (opt.getReceiveMSG() != 0 && (opt.getReceiveMSG() != 2 || Frienddata.getData(friendP.getUniqueId()).getSingle(uuid).getFavorite() != 0))) {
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
