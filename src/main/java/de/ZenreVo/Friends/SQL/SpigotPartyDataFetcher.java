/*
 * Loads one player's party membership and party requests on a Bukkit async thread. run looks up
 * the player's party_id in fparty_players. If one is found, it builds Partydata with every member
 * of that party and the party's server, then PRequestdata from the fparty_requests rows whose uuid
 * is this player. If no row is found, the player is removed from any Partydata returned for their
 * UUID. Registration by UUID and the 10-second skip in fetch follow the same pattern as the
 * friends fetcher.
 */
package de.ZenreVo.Friends.SQL;

import de.ZenreVo.Friends.Caching.Callback;
import de.ZenreVo.FriendsSpigot.FriendsSpigot;
import de.ZenreVo.Party.Caching.PRequestdata;
import de.ZenreVo.Party.Caching.Partydata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class SpigotPartyDataFetcher extends AsyncFetcher<FriendsSpigot, BukkitTask, Boolean> {

    private static HashMap<UUID, SpigotPartyDataFetcher> currently_fetching = new HashMap<>();

    public static boolean isDataFetchedCompletly(UUID uuid) {
        if (currently_fetching.containsKey(uuid) && currently_fetching.get(uuid).isFinished()) return true;
        return false;
    }

    private static long getLoadingTime(UUID uuid) {
        return currently_fetching.containsKey(uuid) ? currently_fetching.get(uuid).getLoaded() : 0;
    }

    public SpigotPartyDataFetcher(FriendsSpigot friends, UUID uuid, Callback<Boolean> callback) {
        super(friends, uuid, callback);
        currently_fetching.put(uuid, this);
    }

    @Override
    public void fetch() {
        if (isDataFetchedCompletly(getUuid())) {
            long lastLoaded = getLoadingTime(getUuid());
            if (System.currentTimeMillis() - lastLoaded < 10_000) {
                return;
            }
        }
        setRunner(Bukkit.getScheduler().runTaskAsynchronously(getInstance(), this));
    }

    @Override
    public void close(boolean finished) {
        setFinished(finished);
        getRunner().cancel();
        if (getCallback() != null) getCallback().accept(finished);
    }

    @Override
    public void run() {
        FriendSQL sql = getInstance().getSQL();
        Connection con = sql.getConnection(getClass());
        // This return comes before the try, so the finally block, with its close(success) and
        // callback, does not run when no connection is available.
        if (con == null) {
            throwError(102);
            return;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean success = true;
        try {
            ps = con.prepareStatement("SELECT party_id,leader FROM fparty_players where uuid=" + "'" + getUuid().toString() + "';");
            rs = ps.executeQuery();
            if (rs.next()) {
                // Only party_id is taken from this row; leader is read per member by the next
                // query.
                Partydata pdata = new Partydata(rs.getInt("party_id"), null, null, null);
                close(rs, ps);

                // The left join on fparty_parties keeps members whose party has no parties row,
                // with a null server. The inner join on friends_playerdata drops members without a
                // playerdata row.
                ps = con.prepareStatement("select pl.uuid as uuid,pd.name,pl.leader as leader,p.server as server from fparty_players pl left join fparty_parties p using (party_id) join friends_playerdata pd on pl.uuid=pd.uuid where pl.party_id='" + pdata.getParty_id() + "'");
                rs = ps.executeQuery();

                while(rs.next()) {
                    // The first non-null server is kept; a row with a null server leaves it unset
                    // for a later row to fill.
                    if(pdata.getServer() == null) {
                        pdata.setServer(rs.getString("server"));
                    }
                    pdata.add(new Partydata.Member(UUID.fromString(rs.getString("uuid")), rs.getString("name"), rs.getInt("leader"), pdata.getParty_id()), false);
                }
                close(null, ps);

                PRequestdata rdata = new PRequestdata(getUuid());
                // The left join keeps a request even when pr.uuid2 has no playerdata row, and the
                // name is then null.
                ps = con.prepareStatement("select pr.uuid2 as uuid,pr.party_id as party_id,pr.timestamp as timestamp,pd.name as name from fparty_requests pr left join friends_playerdata pd on pr.uuid2=pd.uuid where pr.uuid='" + getUuid().toString() + "'");
                rs = ps.executeQuery();
                while (rs.next()) {
                    rdata.add(new PRequestdata.PRequest(UUID.fromString(rs.getString("uuid")), rs.getString("name"), rs.getLong("timestamp"), rs.getInt("party_id")), true);
                }
                close(rs, ps);
            } else {
                // A player with no party row is removed from any Partydata found for their UUID.
                if (Partydata.getData(getUuid()) != null) {
                    Partydata.getData(getUuid()).remove(getUuid());
                }
                close(rs, ps);
                return;
            }
        } catch (Exception ignore) {
            // The exception is not logged; success set to false is what the finally block passes
            // on.
            success = false;
            return;
        } finally {
            // Runs on every path, including errors and the no-party return; the callback receives
            // false only after an error.
            sql.closeConnection(con, getClass());
            close(success);
        }
    }
}
