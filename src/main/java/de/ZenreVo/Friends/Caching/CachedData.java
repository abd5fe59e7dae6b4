/*
 * Two-map cache of values keyed by a generic id, with a secondary name-to-id index for lookups by
 * name. Subclasses supply add and remove, which decide whether the backing store is written;
 * removeData and add(U, T) touch only memory. getSingle(String) and remove(String) resolve the
 * name through the index first.
 */
package de.ZenreVo.Friends.Caching;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public abstract class CachedData<T, U> {

	private U uuid;

	private boolean isBungeeCache = false;

	private HashMap<U, T> data = new HashMap<>();

	private HashMap<String, U> uuidByName = new HashMap<>();

	public CachedData(U uuid, boolean isBungeeCache) {
		this.uuid = uuid;
		this.isBungeeCache = isBungeeCache;
	}

	public abstract void add(T newValue, boolean write);

	public abstract T remove(U key);

	/**
	 * Drops the name entry before delegating, so the index entry is gone even if the subclass
	 * remove returns null.
	 */
	public T remove(String name) {
		if (!uuidByName.containsKey(name)) {
			return null;
		}
		return this.remove(uuidByName.remove(name));
	}

	public T removeData(U uuid) {
		this.uuidByName.values().remove(uuid);
		return this.data.remove(uuid);
	}

	public T getSingle(U uuid) {
		return this.data.containsKey(uuid) ? this.data.get(uuid) : null;
	}

	public T getSingle(String name) {
		if (!uuidByName.containsKey(name)) {
			return null;
		}
		return this.getSingle(uuidByName.get(name));
	}

	public List<T> getAll() {
		return this.data.values().stream().collect(Collectors.toList());
	}

	public int getSize() {
		return this.data.size();
	}

	public boolean isBungeeCache() {
		return isBungeeCache;
	}

	public U getUUID() {
		return uuid;
	}

	public boolean contains(U uuid) {
		return this.data.containsKey(uuid);
	}

	public void addByName(String name, U uuid) {
		uuidByName.put(name, uuid);
	}

	public void add(U uuid, T newInstance) {
		this.data.put(uuid, newInstance);
	}
}
