/*
 * Loads a player's cached data from the friend tables on a proxy scheduler thread: the player row,
 * options, friend list and incoming requests, inserting default rows when the player has none. A
 * static map holds the latest fetcher per UUID, and fetch skips scheduling when that fetcher
 * finished within ten seconds of its construction. run queries in a fixed order on one connection,
 * marks itself finished, reports true, then releases the connection and cancels its task.
 */
package de.ZenreVo.Friends.SQL;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Playerdata;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class BungeeDataFetcher extends AsyncFetcher<FriendsBungee, ScheduledTask, Boolean> {
	
	/**
	 * Latest fetcher constructed per player; this class only adds or replaces entries.
	 */
	private static HashMap<UUID, BungeeDataFetcher> currently_fetching = new HashMap<>();
	
	/**
	 * False for an unknown UUID and while the registered fetcher has not set finished.
	 */
	public static boolean isDataFetchedCompletly(UUID uuid) {
		if(currently_fetching.containsKey(uuid) && currently_fetching.get(uuid).isFinished())
			return true;
		return false;
	}
	
	/**
	 * Construction time of the registered fetcher, or 0 when none, which puts the elapsed time far
	 * over ten seconds.
	 */
	private static long getLoadingTime(UUID uuid) {
		return currently_fetching.containsKey(uuid) ? currently_fetching.get(uuid).getLoaded() : 0;
	}

	public BungeeDataFetcher(FriendsBungee friends, UUID uuid, Callback<Boolean> callback) {
		super(friends, uuid, callback);
		// Registering here means a newer fetcher for the same UUID replaces this one in the map.
		currently_fetching.put(uuid, this);
	}
	
	@Override
	public void fetch() {
		// The entry is this fetcher unless a newer one was built. Example: built at t=0 and
		// finished, fetch at t=8000 ms gives 8000 < 10000 and returns; at t=12000 it schedules run
		// again.
		if(isDataFetchedCompletly(getUuid())) {
			long lastLoaded = getLoadingTime(getUuid());
			if(System.currentTimeMillis() - lastLoaded < 1000 * 10)
				return;
		}
		setRunner(BungeeCord.getInstance().getScheduler().runAsync(getInstance(), this));
	}
	
	@Override
	public void close(boolean success) {
		// Cancels the task. A failure also tells the callback; the finished flag and the success
		// callback are handled in run instead.
		getRunner().cancel();
		if(!success) getCallback().accept(false);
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
		try {
			ps = con.prepareStatement("SELECT * FROM friends_playerdata where uuid='" + getUuid().toString() + "';");
			rs = ps.executeQuery();
			Playerdata pdata = null;
			ProxiedPlayer player = BungeeCord.getInstance().getPlayer(getUuid());
			
			if(rs.next()) {
				// The server is the proxy's current server name when the player's connection knows
				// one, otherwise the stored column.
				pdata = new Playerdata(getUuid(), 
						rs.getString("name"), 
						rs.getInt("online"),
						rs.getLong("lastOnline"),
						player.getServer() != null ? (player.getServer().getInfo() != null ? player.getServer().getInfo().getName() : rs.getString("server")) : rs.getString("server"),
						rs.getInt("maxFriends"));
			} else {
				// No row yet: the cache starts online, with now as lastOnline, an empty server and
				// maxFriends 0, and matching values are inserted with bound parameters.
				pdata = new Playerdata(getUuid(), player.getName(), 1, System.currentTimeMillis(), "", 0);
				executeUpdate(con, "insert into friends_playerdata(uuid,name,lastOnline,server,online,maxFriends) values "
						+ "(?,?,?,'','1','0');", getUuid().toString(), player.getName(), String.valueOf(System.currentTimeMillis()));
			}
			close(rs, ps);
			// When the proxy reports another name than the row, the cached and stored names both
			// take the proxy's.
			if(pdata != null && BungeeCord.getInstance().getPlayer(getUuid()) != null
					&& !BungeeCord.getInstance().getPlayer(getUuid()).getName().equals(pdata.getName())) {
				pdata.setName(BungeeCord.getInstance().getPlayer(getUuid()).getName());
				executeUpdate(con, "update friends_playerdata set name=? where uuid=?", BungeeCord.getInstance().getPlayer(getUuid()).getName(), getUuid().toString());
			}
			// Overwritten twice below; the limit passed on comes from resolveMaxFriends.
			pdata.setMaxFriends(100);
			//Online Mode
			ps = con.prepareStatement("update friends_playerdata set online='1' where uuid='" + getUuid().toString() + "'");
			ps.executeUpdate();
			close(null, ps);
			ps = con.prepareStatement("SELECT * FROM friends_options where uuid='" + getUuid().toString() + "';");
			rs = ps.executeQuery();
			// Stored options when a row exists, else configured defaults with sorting 0 and an
			// empty status, written through a separate update outside this connection.
			if(rs.next()) {
				new Options(getUuid(),
						rs.getInt("offline"),
						rs.getInt("receiveMsg"),
						rs.getInt("receiveRequests"),
						rs.getInt("sorting"),
						rs.getString("status"),
            rs.getInt("jumping"),
            rs.getInt("party"),
            rs.getInt("jumpTPA"));
			} else {
				new Options(getUuid(), 
            ConfigsBungee.OPT_DEFAULT_OFFLINE.getNumber(), 
            ConfigsBungee.OPT_DEFAULT_MESSAGES.getNumber(), 
            ConfigsBungee.OPT_DEFAULT_REQUESTS.getNumber(), 
            0, 
            "",
            ConfigsBungee.OPT_DEFAULT_JUMPING.getNumber(),
            ConfigsBungee.OPT_DEFAULT_PARTY.getNumber(),
            ConfigsBungee.OPT_DEFAULT_JUMPTPA.getNumber());
				new InstantAsyncBungeeSQLUpdate("insert into friends_options(uuid,offline,receiveMsg,receiveRequests,sorting,status,jumping,party) values "
						+ "('" + getUuid().toString() + "','" + ConfigsBungee.OPT_DEFAULT_OFFLINE.getNumber() + "','" + ConfigsBungee.OPT_DEFAULT_MESSAGES.getNumber() + "','" + ConfigsBungee.OPT_DEFAULT_REQUESTS.getNumber() + "','0','','" + ConfigsBungee.OPT_DEFAULT_JUMPING.getNumber() + "','" + ConfigsBungee.OPT_DEFAULT_PARTY.getNumber() + "');").update();
			}
			close(rs, ps);
			ps = con.prepareStatement("SELECT f.*, p.uuid as fuuid, p.name as name, p.lastOnline as lastOnline, p.online as online, p.server as server, o.status as status, o.offline as offline FROM friends_frienddata f join friends_playerdata p on f.uuid2 = p.uuid join friends_options o on p.uuid = o.uuid where f.uuid='"+ getUuid().toString() +"'");
			rs = ps.executeQuery();
			Frienddata frienddata = new Frienddata(getUuid(), true);
			while (rs.next()) {
				// A friend whose offline option is 1 shows as online 0: online 1 with offline 1
				// gives 0.
				int online = rs.getInt("online"),
						offlinemode = rs.getInt("offline");
				frienddata.add(new Frienddata.Friend(UUID.fromString(rs.getString("fuuid")), rs.getLong("timestamp"), rs.getString("name"), rs.getString("nickname"), rs.getInt("favorite"), offlinemode == 1 ? 0 : online, rs.getLong("lastOnline"),rs.getString("server"),rs.getString("status"),rs.getInt("canSendMessages")), false);
			}
			close(rs, ps);
			ps = con.prepareStatement("SELECT r.*, p.name as name FROM friends_requests r join friends_playerdata p where p.uuid=r.uuid2 and r.uuid='" + getUuid().toString() + "';");
			rs = ps.executeQuery();
			Requestdata requestdata = new Requestdata(getUuid(), true);
			while(rs.next())
				requestdata.add(new Requestdata.Request(UUID.fromString(rs.getString("uuid2")), rs.getString("name"), rs.getString("message"), rs.getLong("timestamp")), false);
			close(rs, ps);
			pdata.setMaxFriends(frienddata.getSize() + 1);
			// Set before the callback so it already sees isDataFetchedCompletly return true.
			setFinished(true);
			//Verifiziere FriendLimit
			pdata.setMaxFriends(resolveMaxFriends(player));
			// The callback fires once finished is set and the friend limit is resolved.
			getCallback().accept(true);
		} catch(Exception ex) {
			ex.printStackTrace();
			close(rs, ps);
			sql.closeConnection(con, getClass());
			// throwError cancels the task and gives the callback false, and finished stays false,
			// so a later fetch on this instance loads again.
			throwError(103);
			return;
		}
		sql.closeConnection(con, getClass());
		// close(true) only cancels the task, so the callback keeps its single true call.
		close(true);
	}
	
	/**
	 * Binds each param as a string to placeholders 1 to n in order; an SQLException is printed,
	 * not rethrown, so run carries on, and the statement is closed either way.
	 */
	private void executeUpdate(Connection con, String statement, String... params) {
		PreparedStatement update = null;
		try {
			update = con.prepareStatement(statement);
			for(int i = 0; i < params.length; i++)
				update.setString(i + 1, params[i]);
			update.executeUpdate();
		} catch(SQLException ex) {
			ex.printStackTrace();
		} finally {
			close(null, update);
		}
	}
	
	/**
	 * The wildcard permission gives Integer.MAX_VALUE; otherwise 0 to 100000 are checked upward
	 * and the first granted wins, so Friends.FriendLimit.5 and .20 give 5. With none granted the
	 * result is 0.
	 */
	private int resolveMaxFriends(ProxiedPlayer player) {
		int max = 0;
		if(player.hasPermission("Friends.FriendLimit.*"))
			return Integer.MAX_VALUE;
		for(int limit = 0; limit <= 100000; limit++) {
			if(player != null && player.hasPermission("Friends.FriendLimit." + limit)) {
				max = limit;
				break;
			}
		}
		return max;
	}
}
