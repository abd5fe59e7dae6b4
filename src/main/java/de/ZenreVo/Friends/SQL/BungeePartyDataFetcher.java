/*
 * Loads a player's party membership and party invitations on a proxy scheduler thread, with the
 * same per-UUID registry and ten-second reuse as the friend data fetcher. A player row in
 * fparty_players leads to a Partydata for that party, filled with every member and the party
 * server, and then to the invitations sent to this player. Without a row, the player is dropped
 * from any cached party. close sets finished and fires the callback itself, and run reaches it
 * through finally.
 */
package de.ZenreVo.Friends.SQL;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.Party.Caching.PRequestdata;
import de.ZenreVo.Party.Caching.Partydata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class BungeePartyDataFetcher extends AsyncFetcher<FriendsBungee, ScheduledTask, Boolean>{
	
	private static HashMap<UUID, BungeePartyDataFetcher> currently_fetching = new HashMap<>();
	
	public static boolean isDataFetchedCompletly(UUID uuid) {
		if(currently_fetching.containsKey(uuid) && currently_fetching.get(uuid).isFinished())
			return true;
		return false;
	}
	
	private static long getLoadingTime(UUID uuid) {
		return currently_fetching.containsKey(uuid) ? currently_fetching.get(uuid).getLoaded() : 0;
	}

	public BungeePartyDataFetcher(FriendsBungee friends, UUID uuid, Callback<Boolean> callback) {
		super(friends, uuid, callback);
		currently_fetching.put(uuid, this);
	}
	
	@Override
	public void fetch() {
		if(isDataFetchedCompletly(getUuid())) {
			long lastLoaded = getLoadingTime(getUuid());
			if(System.currentTimeMillis() - lastLoaded < 1000 * 10)
				return;
		}
		setRunner(BungeeCord.getInstance().getScheduler().runAsync(getInstance(), this));
	}
	
	@Override
	public void close(boolean success) {
		// finished mirrors success, so a failed load doesn't enable the ten-second reuse; a null
		// callback is skipped.
		setFinished(success);
		getRunner().cancel();
		if(getCallback() != null) getCallback().accept(success);
	}
	
	@Override
	public void run() {
		FriendSQL sql = getInstance().getSQL();
		Connection con = sql.getConnection(getClass());
		if(con == null) {
			throwError(102);
			return;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean success = true;
		try {
			ps = con.prepareStatement("SELECT party_id,leader FROM fparty_players where uuid='" + getUuid().toString() + "';");
			rs = ps.executeQuery();
			if(rs.next()) {
				// Only the party id is known here; server and members come from the next query.
				Partydata pdata = new Partydata(rs.getInt("party_id"), null, null, null);
				close(rs, ps);
				// The left join keeps members listed even without a parties row, leaving their
				// server null.
				ps = con.prepareStatement("select pl.uuid as uuid,pd.name,pl.leader as leader,p.server as server from fparty_players pl left join fparty_parties p using (party_id) join friends_playerdata pd on pl.uuid=pd.uuid where pl.party_id='" + pdata.getParty_id() + "'");
				rs = ps.executeQuery();
				while (rs.next()) {
					// Takes the server from the first row that has one.
					if(pdata.getServer() == null)
						pdata.setServer(rs.getString("server"));
					pdata.add(new Partydata.Member(
							UUID.fromString(rs.getString("uuid")), 
							rs.getString("name"), 
							rs.getInt("leader"), 
							pdata.getParty_id()), false);
				}
				close(null, ps);
				PRequestdata rdata = new PRequestdata(getUuid());
				ps = con.prepareStatement("select pr.uuid2 as uuid,pr.party_id as party_id,pr.timestamp as timestamp,pd.name as name from fparty_requests pr left join friends_playerdata pd on pr.uuid2=pd.uuid where pr.uuid='" + getUuid().toString() + "'");
				rs = ps.executeQuery();
				while(rs.next()) 
					rdata.add(new PRequestdata.PRequest(
							UUID.fromString(rs.getString("uuid")),
							rs.getString("name"),
							rs.getLong("timestamp"),
							rs.getInt("party_id")), true);
			} else {
				// No party row: a cached party holding this player drops them.
				if(Partydata.getData(getUuid()) != null)
					Partydata.getData(getUuid()).remove(getUuid());
				close(rs, ps);
			}
		} catch(Exception ex) {
			// the connection is released below, and the callback gets false
			ex.printStackTrace();
			success = false;
		} finally {
			sql.closeConnection(con, getClass());
			// Every path past the connection check ends here, so the connection is released and
			// the callback fires once.
			close(success);
		}
	}
}
