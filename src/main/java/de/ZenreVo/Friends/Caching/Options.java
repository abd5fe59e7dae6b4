/*
 * Per-player settings record held in memory in a static registry keyed by UUID. Building an
 * Options registers it, replacing any earlier one for the same player, and getOptions returns it
 * or null. The setters only change the cached object; nothing here writes to a database.
 */
package de.ZenreVo.Friends.Caching;

import java.util.HashMap;
import java.util.UUID;

public class Options {

	/**
	 * Shared by every caller in the JVM; this class never removes entries.
	 */
	private static HashMap<UUID, Options> OPTIONS = new HashMap<>();

	public static Options getOptions(UUID uuid) {
		return OPTIONS.containsKey(uuid) ? OPTIONS.get(uuid) : null;
	}

	private UUID uuid;

	private int offline;

	private int receiveMSG;

	private int receiveRequests;

	private int sorting;

	private int jumptpa;

	private int allowJumping;

	private int wantParty;

	private String status;

	/**
	 * Parameter order differs from field order: status comes right after sorting, and jumptpa is
	 * last, after allowJumping and wantParty, so positional callers must match this signature.
	 */
	public Options(UUID uuid, int offline, int receiveMSG, int receiveRequests, int sorting, String status,
			int allowJumping, int wantParty, int jumptpa) {
		this.uuid = uuid;
		this.offline = offline;
		this.receiveMSG = receiveMSG;
		this.receiveRequests = receiveRequests;
		this.sorting = sorting;
		this.allowJumping = allowJumping;
		this.wantParty = wantParty;
		this.status = status;
		this.jumptpa = jumptpa;
		OPTIONS.put(uuid, this);
	}

	public int getAllowJumping() {
		return allowJumping;
	}

	public int getJumptpa() {
		return jumptpa;
	}

	public int getOffline() {
		return offline;
	}

	public int getReceiveMSG() {
		return receiveMSG;
	}

	public int getReceiveRequests() {
		return receiveRequests;
	}

	public int getSorting() {
		return sorting;
	}

	public String getStatus() {
		return status;
	}

	public UUID getUUID() {
		return uuid;
	}

	public int getWantParty() {
		return wantParty;
	}

	public void setAllowJumping(int allowJumping) {
		this.allowJumping = allowJumping;
	}

	public void setJumptpa(int jumptpa) {
		this.jumptpa = jumptpa;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	public void setReceiveMSG(int receiveMSG) {
		this.receiveMSG = receiveMSG;
	}

	public void setReceiveRequests(int receiveRequests) {
		this.receiveRequests = receiveRequests;
	}

	public void setSorting(int sorting) {
		this.sorting = sorting;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setWantParty(int wantParty) {
		this.wantParty = wantParty;
	}

}
