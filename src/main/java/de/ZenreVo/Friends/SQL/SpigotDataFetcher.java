/*
 * Loads one player's friends data on a Bukkit async thread. run reads the playerdata row, sets the
 * player online, reads their options or creates default ones, then loads their friend list and
 * incoming requests through joins, building Playerdata, Options, Frienddata and Requestdata from
 * the rows. The constructor registers each fetcher in a static map by UUID, and fetch skips
 * scheduling when that registered fetcher has finished within the last 10 seconds. close(boolean)
 * records the outcome, cancels the runner and hands the flag to the callback.
 */
package de.ZenreVo.Friends.SQL;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.Friends.Caching.Frienddata;
import de.ZenreVo.Friends.Caching.Options;
import de.ZenreVo.Friends.Caching.Playerdata;
import de.ZenreVo.Friends.Caching.Requestdata;
import de.ZenreVo.FriendsSpigot.FriendsSpigot;
import de.ZenreVo.FriendsSpigot.Utilities.Configs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class SpigotDataFetcher extends AsyncFetcher<FriendsSpigot, BukkitTask, Boolean> {

	private static HashMap<UUID, SpigotDataFetcher> currently_fetching = new HashMap<>();
	
	/**
	 * True only when a fetcher is registered for uuid and its isFinished reports true.
	 */
	public static boolean isDataFetchedCompletly(UUID uuid) {
		if(currently_fetching.containsKey(uuid) && currently_fetching.get(uuid).isFinished()) return true;
		return false;
	}
	
	private static long getLoadingTime(UUID uuid) {
		// Returns 0 for a UUID with no registered fetcher.
		return currently_fetching.containsKey(uuid) ? currently_fetching.get(uuid).getLoaded() : 0;
	}
	
	public SpigotDataFetcher(FriendsSpigot friends, UUID uuid, Callback<Boolean> callback) {
		super(friends, uuid, callback);
		currently_fetching.put(uuid, this);
	}

	@Override
	public void fetch() {
		if(isDataFetchedCompletly(getUuid())) {
			long lastLoaded = getLoadingTime(getUuid());
			// Example: for a finished fetcher whose getLoaded value is 4000 ms old, nothing is
			// scheduled; at 10000 ms or more it is scheduled again.
			if(System.currentTimeMillis() - lastLoaded < 10_000) {
				return;
			}
		}
		setRunner(Bukkit.getScheduler().runTaskAsynchronously(getInstance(), this));
	}

	@Override
	public void close(boolean finished) {
		setFinished(finished);
		// close expects fetch to have set the runner first.
		getRunner().cancel();
		if(getCallback() != null) getCallback().accept(finished);
	}

	@Override
	public void run() {
		FriendSQL sql = getInstance().getSQL();
		Connection con = sql.getConnection(getClass());
		// Without a connection, the fetch ends with throwError(102) before any query runs.
		if(con == null) {
			throwError(102);
			return;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The UUID is embedded as a quoted literal. With no matching row no Playerdata is
			// built, but the update that sets the player online still runs.
			ps = con.prepareStatement("SELECT * FROM friends_playerdata where uuid="+"'"+getUuid().toString()+"';");
			rs = ps.executeQuery();
			if(rs.next()) {
				new Playerdata(getUuid(), rs.getString("name"), rs.getInt("online"), rs.getLong("lastOnline"), rs.getString("server"), rs.getInt("maxFriends"));
			}
			close(rs, ps);
			ps = con.prepareStatement("update friends_playerdata set online='1' where uuid="+"'"+getUuid().toString()+"'");
			ps.executeUpdate();
			close(null, ps);
			
			ps = con.prepareStatement("SELECT * FROM friends_options where uuid="+"'"+getUuid().toString()+"';");
			rs = ps.executeQuery();
			if(rs.next()) {
				new Options(getUuid(), rs.getInt("offline"), rs.getInt("receiveMsg"), rs.getInt("receiveRequests"), rs.getInt("sorting"), rs.getString("status"), rs.getInt("jumping"), rs.getInt("party"), rs.getInt("jumpTPA"));
			}else{
				new Options(getUuid(), Configs.DEFAULT_OPTION_OFFLINEMODE.getNumber(), Configs.DEFAULT_OPTION_MESSAGES.getNumber(), 
						Configs.DEFAULT_OPTION_REQUESTS.getNumber(), 0, "", Configs.DEFAULT_OPTION_JUMPING.getNumber(), Configs.DEFAULT_OPTION_PARTY.getNumber(), 
						Configs.OPTIONS_JUMP_TPA_DEFAULT.getNumber());
				new InstantAsyncSpigotSQLUpdate("insert into friends_options(uuid,offline,receiveMsg,receiveRequests,sorting,status,jumping,party) values ("+"'"+getUuid().toString()+
						"','"+Configs.DEFAULT_OPTION_OFFLINEMODE.getNumber()+"','"+Configs.DEFAULT_OPTION_MESSAGES.getNumber()+
						"','"+Configs.DEFAULT_OPTION_REQUESTS.getNumber()+"','0'"+",'','"+Configs.DEFAULT_OPTION_JUMPING.getNumber()+"','"+Configs.DEFAULT_OPTION_PARTY.getNumber()+"');").update();
			}
			close(rs, ps);
			// Joins each friendship row, where f.uuid is this player and f.uuid2 the friend, to
			// the friend's playerdata and options rows. The inner joins leave out friends who lack
			// either row.
			ps = con.prepareStatement("SELECT f.*, p.uuid as fuuid, p.name as name, p.lastOnline as lastOnline, p.online as online, p.server as server, o.status as status, o.offline as offline FROM friends_frienddata f join friends_playerdata p on f.uuid2 = p.uuid join friends_options o on p.uuid = o.uuid where f.uuid="+"'"+getUuid().toString()+"'");
			rs = ps.executeQuery();
			Frienddata frienddata = new Frienddata(getUuid(), false);
			while(rs.next()) {
				int online = rs.getInt("online");
				int offlinemode = rs.getInt("offline");
				// A friend with offline mode 1 is shown as online 0; for example, online 1 with
				// offline 1 gives 0.
				Frienddata.Friend friend = new Frienddata.Friend(UUID.fromString(rs.getString("fuuid")), rs.getLong("timestamp"), rs.getString("name"), 
						rs.getString("nickname"), rs.getInt("favorite"), (offlinemode == 1) ? 0 : online, rs.getLong("lastOnline"), rs.getString("server"), rs.getString("status"), rs.getInt("canSendMessages"));
				frienddata.add(friend, false);
			}
			close(rs, ps);
			// Requests whose r.uuid is this player, with the name of r.uuid2 taken from
			// playerdata.
			ps = con.prepareStatement("SELECT r.*, p.name as name FROM friends_requests r join friends_playerdata p where p.uuid=r.uuid2 and r.uuid="+"'"+getUuid().toString()+"';");
			rs = ps.executeQuery();
			Requestdata requestdata = new Requestdata(getUuid(), false);
			while(rs.next()) {
				Requestdata.Request request = new Requestdata.Request(UUID.fromString(rs.getString("uuid2")), rs.getString("name"), rs.getString("message"), rs.getLong("timestamp"));
				requestdata.add(request, false);
			}
			close(rs, ps);
		} catch(Exception ex) {
			ex.printStackTrace();
			close(rs, ps);
			sql.closeConnection(con, getClass());
			throwError(103);
			return;
		}
		sql.closeConnection(con, getClass());
		close(true);
	}

}
