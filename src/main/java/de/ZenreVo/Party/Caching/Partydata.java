/*
 * Represents one party as a cache of its members, registered in two static indexes: one by each
 * member's UUID and one by the numeric party id. The constructor and add keep both indexes
 * pointing at the same instance, so any member's UUID resolves to its party. Leadership is a
 * per-member flag of 1 or 0, changed through promote and demote, which act only on members whose
 * stored party id matches. With Redis synchronization enabled, changes to membership, leadership
 * and server are also written asynchronously to fparty_players and fparty_parties.
 */
package de.ZenreVo.Party.Caching;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Friends.Caching.CachedData;
import de.ZenreVo.Friends.SQL.InstantAsyncBungeeSQLUpdate;
import de.ZenreVo.FriendsBungee.Utilities.RandomString;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;

public class Partydata extends CachedData<Partydata.Member, UUID>{

	private static HashMap<UUID, Partydata> cPartydata = new HashMap<>();
	private static HashMap<Integer, Partydata> byID = new HashMap<>();

	public static Partydata getData(UUID uuid) {
		return cPartydata.containsKey(uuid) ? cPartydata.get(uuid) : null;
	}
	
	public static Partydata getByID(int id) {
		return byID.containsKey(id) ? byID.get(id) : null;
	}

	private int party_id;
	private String server;

	public Partydata(UUID uuid, String name, String server) {
		// Builds a nine-digit decimal id. The largest possible value, 999999999, fits in an int,
		// and leading zeros just give a shorter number, such as "012345678" becoming 12345678.
		this(Integer.parseInt(new RandomString(9, new SecureRandom(), "0123456789").nextString()), uuid, name, server);
	}

	public Partydata(int id, UUID uuid, String name, String server) {
		super(uuid, true);
		this.server = server;
		this.party_id = id;
		// The creator joins as leader with flag 1 and is written to SQL. With a null name or uuid,
		// the party starts without members.
		if(name != null && uuid != null ) 
			this.add(new Member(uuid, name, 1, this.party_id), true);
		cPartydata.put(uuid, this);
		byID.put(this.party_id, this);
	}

	@Override
	public void add(Member newMember, boolean write) {
		this.add(newMember.getUuid(), newMember);
		this.addByName(newMember.getName(), newMember.getUuid());
		// Points the member's UUID at this party so that getData finds it. With write set to
		// false, the change stays local.
		cPartydata.put(newMember.getUuid(), this);
		if(write && RedisSynchronizer.isEnabled)
			new InstantAsyncBungeeSQLUpdate("insert into fparty_players(uuid, party_id, leader) values ('" + newMember.getUuid().toString() + "','" + newMember.getParty_id() + "','" + newMember.getLeader() + "') on duplicate key update party_id='" + newMember.getParty_id() + "', leader=values(leader)").update();
	}

	@Override
	public Member remove(UUID uuid) {
		// The UUID index entry is cleared before the membership check, so it is removed even for a
		// player who was not a member.
		cPartydata.remove(uuid);
		if(!contains(uuid)) return null;
		if(RedisSynchronizer.isEnabled)
			new InstantAsyncBungeeSQLUpdate("delete from fparty_players where uuid='" + uuid.toString() + "'").update();
		return removeData(uuid);
	}

	public boolean isLeader(Member member) {
		// Both the party id and the leader flag must match, so a leader of another party is not
		// reported as leader here.
		if(member.getParty_id() != party_id) return false;
		if(member.getLeader() != 1) return false;
		return true;
	}

	public void promote(Member member) {
		if(member.getParty_id() != party_id) return;
		if(RedisSynchronizer.isEnabled)
			new InstantAsyncBungeeSQLUpdate("update fparty_players set leader='1' where uuid='" + member.getUuid().toString() + "'").update();
		// Sets the nested class's private field directly, after the SQL update has been queued.
		// Other leaders are left as they are.
		member.leader = 1;
	}

	public void demote(Member member) {
		if(member.getParty_id() != party_id) return;
		if(RedisSynchronizer.isEnabled)
			new InstantAsyncBungeeSQLUpdate("update fparty_players set leader='0' where uuid='" + member.getUuid().toString() + "'").update();
		member.leader = 0;
	}

	/**
	 * Promote does not demote anyone, so a party can hold several leaders; this reports whether at
	 * least one exists.
	 */
	public boolean hasLeader() {
		for(Member member : getAll()) {
			if(member.getLeader() == 1)
				return true;
		}
		return false;
	}

	public void changeServer(String server) {
		this.server = server;
		if(RedisSynchronizer.isEnabled)
			new InstantAsyncBungeeSQLUpdate("update fparty_parties set server='" + server + "' where party_id='" + getParty_id() + "'").update();
	}

	/**
	 * Writes the party row that the party fetchers join for the server; only with Redis sync.
	 */
	public void insertParty() {
		// Writes the row that Party's cleanup later reads back through its join on party_id.
		if(RedisSynchronizer.isEnabled)
			InstantAsyncBungeeSQLUpdate.update("insert into fparty_parties(party_id, server) values (?, ?)", party_id, server);
	}

	public String getServer() {
		return server;
	}

	public int getParty_id() {
		return party_id;
	}

	/**
	 * Changes only this field; neither static index nor the members' stored party ids are updated.
	 */
	public void setParty_id(int party_id) {
		this.party_id = party_id;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * A member's UUID, name, leader flag (1 for leader, 0 otherwise) and the party id they belong
	 * to.
	 */
	public static class Member {

		private UUID uuid;
		private String name;
		private int leader, party_id;

		public Member(UUID uuid, String name, int leader, int party_id) {
			this.uuid = uuid;
			this.name = name;
			this.party_id = party_id;
			this.leader = leader;
		}

		public int getParty_id() {
			return party_id;
		}

		public int getLeader() {
			return leader;
		}

		public String getName() {
			return name;
		}

		public UUID getUuid() {
			return uuid;
		}
	}
}
