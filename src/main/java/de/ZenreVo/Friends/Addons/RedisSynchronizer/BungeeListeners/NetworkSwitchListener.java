/*
 * Forwards a remote player's server change to friends connected to this proxy. One DataFetcher
 * query lists the switcher's friends. For each friend online here, it stores the new server in
 * that friend's Frienddata and sends CHANGE_SERVER with the friend UUID, the switcher UUID and the
 * server.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners;

import com.imaginarycode.minecraft.redisbungee.events.PlayerChangedServerNetworkEvent;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.SQL.DataFetcher;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;

import java.sql.ResultSet;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class NetworkSwitchListener implements Listener {

    @EventHandler
    public void onChange(PlayerChangedServerNetworkEvent e) {
        // players on this proxy are handled by the local ChangeServerListener
        if (BungeeCord.getInstance().getPlayer(e.getUuid()) != null) return;
        // No options are read here, so every friend row leads to an update, unlike the join and
        // quit handling.
        new DataFetcher("select uuid2 from friends_frienddata where uuid='" + e.getUuid().toString() + "'", new Callback<DataFetcher>() {

            @Override
            public void accept(DataFetcher t) {
                try {
                    ResultSet rs = t.getResultSet();

                    while (rs.next()) {
                        ProxiedPlayer friendP = BungeeCord.getInstance().getPlayer(UUID.fromString(rs.getString("uuid2")));
                        if (friendP == null) {
                            continue;
                        }
                        // The friend's cache and its entry for the switcher are used without a
                        // null check, so both are expected to be loaded.
                        Frienddata.getData(friendP.getUniqueId()).getSingle(e.getUuid()).setServer(e.getServer());

                        SpigotChannelListener.sendData(friendP, "CHANGE_SERVER", friendP.getUniqueId().toString(), e.getUuid().toString(), e.getServer());

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                } finally {
                    // The close in finally runs on success, on the logged exception and on the
                    // early return alike.
                    t.close(true);
                }
                t.close(true);
            }
        }).fetch();
    }
}
