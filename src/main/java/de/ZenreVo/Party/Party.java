/*
 * Bootstraps the party feature on the proxy. onEnable registers the party command with its
 * configured aliases and three listeners. Then, only when Redis synchronization is enabled, it
 * prunes stale rows from the shared party tables. The cleanup reads synchronously over one
 * connection, while each deletion it decides on is queued as an asynchronous update. onEnable
 * returns this, and onDisable does nothing.
 */
package de.ZenreVo.Party;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.FileManager;
import de.ZenreVo.Party.Commands.CommandManager;
import de.ZenreVo.Party.Commands.SubCommandSerializer;
import de.ZenreVo.Party.Listeners.ChangeServerListener;
import de.ZenreVo.Party.Listeners.JoinListener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;

public class Party {

	public Party onEnable(FriendsBungee friends) {
		registerCommands(friends);
		registerListeners(friends);
		if(RedisSynchronizer.isEnabled)
			sqlCleanUp();
		return this;
	}
	
	public void onDisable() {}
	
	private void sqlCleanUp() {
        Connection con = null;
        PreparedStatement ps = null, ps2 = null;
        ResultSet rs = null, rs2 = null;
        try {
            con = FriendsBungee.getInstance().getSQL().getConnection(getClass());
            ps = con.prepareStatement("select party_id from fparty_parties");
            rs = ps.executeQuery();
            // First pass: a party with no player row referring to its id has its fparty_parties
            // row deleted.
            while (rs.next()) {
                ps2 = con.prepareStatement("select uuid from fparty_players where party_id = '" + rs.getInt("party_id") + "'");
                rs2 = ps2.executeQuery();
                if (!rs2.next() || rs2.getString("uuid") == null)
                    new InstantAsyncBungeeSQLUpdate("delete from fparty_parties where party_id='" + rs.getInt("party_id") + "'").update();
                // The inner result set and statement are closed after each party, so iterations do
                // not pile up open statements.
                FriendsBungee.getInstance().getSQL().close(null, rs2, ps2);
            }
            FriendsBungee.getInstance().getSQL().close(null, rs, ps);

            // Second pass: requests whose invited player is not connected to this proxy are
            // deleted. A malformed uuid makes UUID.fromString throw, which ends the whole cleanup
            // through the catch below.
            ps = con.prepareStatement("select uuid from fparty_requests");
            rs = ps.executeQuery();
            while (rs.next()) {
                if (BungeeCord.getInstance().getPlayer(UUID.fromString(rs.getString("uuid"))) == null)
                    new InstantAsyncBungeeSQLUpdate("delete from fparty_requests where uuid='" + rs.getString("uuid") + "'").update();
            }
            FriendsBungee.getInstance().getSQL().close(null, rs, ps);
            // Third pass: the right join yields every player row with its party's server, or a
            // null server when no party row matches.
            ps = con.prepareStatement("select pp.uuid,p.server from fparty_parties p right join fparty_players pp using (party_id)");
            rs = ps.executeQuery();
            while (rs.next()) {
                // Skips rows whose uuid is missing or reads "null", and rows whose server is
                // anything other than null or "server", compared case-insensitively. So a player
                // whose party row is gone, or whose server reads "Server", is deleted.
                if (rs.getString("uuid") == null || rs.getString("uuid").toLowerCase().equals("null")
                        || !(rs.getString("server") == null || rs.getString("server").toLowerCase().equals("server")))
                    continue;
                new InstantAsyncBungeeSQLUpdate("delete from fparty_players where uuid='" + rs.getString("uuid") + "'").update();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block also closes the result set and statement left open by the third
            // pass.
            FriendsBungee.getInstance().getSQL().close(con, rs, ps);
        }
    }
	
	private void registerCommands(FriendsBungee friends) {
		SubCommandSerializer.loadAll();
		List<String> calias = FileManager.PARTY.getConfig().getStringList("Party.CommandAliases");
		// Copies the configured alias list into an array for the CommandManager constructor; an
		// empty list registers the command with no aliases.
		String[] aliases = new String[calias.size()];
		for(int i = 0; i < calias.size(); i++) 
			aliases[i] = calias.get(i);
		BungeeCord.getInstance().getPluginManager().registerCommand(friends, new CommandManager("party", aliases));
	}
	
	private void registerListeners(FriendsBungee friends) {
		BungeeCord.getInstance().getPluginManager().registerListener(friends, new ChangeServerListener());
		BungeeCord.getInstance().getPluginManager().registerListener(friends, new JoinListener());
		BungeeCord.getInstance().getPluginManager().registerListener(friends, new de.ZenreVo.Party.Listeners.PartyChatListener());
	}
}
