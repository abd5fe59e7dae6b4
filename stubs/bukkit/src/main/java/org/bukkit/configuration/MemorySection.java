// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section held in memory; values keep their insertion order. */
public class MemorySection implements ConfigurationSection {

	protected final Map<String, Object> map = new LinkedHashMap<>();
	private final MemorySection parent;
	private final String path;

	/** The root section. */
	protected MemorySection() {
		this.parent = null;
		this.path = "";
	}

	protected MemorySection(MemorySection parent, String path) {
		this.parent = parent;
		this.path = path;
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		return getValues(deep).keySet();
	}

	private Map<String, Object> getValues(boolean deep) {
		Map<String, Object> result = new LinkedHashMap<>();
		collect(result, "", deep);
		return result;
	}

	private void collect(Map<String, Object> result, String prefix, boolean deep) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			result.put(prefix + e.getKey(), e.getValue());
			if (deep && e.getValue() instanceof MemorySection) {
				((MemorySection) e.getValue()).collect(result, prefix + e.getKey() + ".", true);
			}
		}
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	/**
	 * Passes null as the fallback. Bukkit's one-argument get and getters instead fall back to the
	 * root's default section, which this stub never consults.
	 */
	@Override
	public Object get(String path) {
		return get(path, null);
	}

	@Override
	public Object get(String path, Object def) {
		if (path.isEmpty()) {
			return this;
		}
		MemorySection section = this;
		String[] keys = path.split("\\.", -1);
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.map.get(keys[i]);
			if (!(next instanceof MemorySection)) {
				return def;
			}
			section = (MemorySection) next;
		}
		Object value = section.map.get(keys[keys.length - 1]);
		return value == null ? def : value;
	}

	@Override
	public void set(String path, Object value) {
		MemorySection section = this;
		String[] keys = path.split("\\.", -1);
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = section.map.get(keys[i]);
			if (!(next instanceof MemorySection)) {
				if (value == null) {
					return;
				}
				next = new MemorySection(section, keys[i]);
				section.map.put(keys[i], next);
			}
			section = (MemorySection) next;
		}
		String key = keys[keys.length - 1];
		if (value == null) {
			section.map.remove(key);
		} else if (value instanceof Map) {
			section.createSection(key, (Map<?, ?>) value);
		} else {
			section.map.put(key, value);
		}
	}

	private ConfigurationSection createSection(String path) {
		int dot = path.lastIndexOf('.');
		MemorySection owner = dot < 0 ? this : (MemorySection) createSectionIfAbsent(path.substring(0, dot));
		String key = path.substring(dot + 1);
		MemorySection section = new MemorySection(owner, key);
		owner.map.put(key, section);
		return section;
	}

	private ConfigurationSection createSectionIfAbsent(String path) {
		ConfigurationSection existing = getConfigurationSection(path);
		return existing != null ? existing : createSection(path);
	}

	private ConfigurationSection createSection(String path, Map<?, ?> values) {
		ConfigurationSection section = createSection(path);
		for (Map.Entry<?, ?> e : values.entrySet()) {
			section.set(e.getKey().toString(), e.getValue());
		}
		return section;
	}

	@Override
	public String getString(String path) {
		return getString(path, null);
	}

	@Override
	public String getString(String path, String def) {
		Object val = get(path, def);
		return val != null ? val.toString() : def;
	}

	@Override
	public int getInt(String path) {
		return getInt(path, 0);
	}

	@Override
	public int getInt(String path, int def) {
		Object val = get(path);
		return val instanceof Number ? ((Number) val).intValue() : def;
	}

	@Override
	public long getLong(String path) {
		return getLong(path, 0L);
	}

	@Override
	public long getLong(String path, long def) {
		Object val = get(path);
		return val instanceof Number ? ((Number) val).longValue() : def;
	}

	@Override
	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}

	@Override
	public boolean getBoolean(String path, boolean def) {
		Object val = get(path);
		return val instanceof Boolean ? (Boolean) val : def;
	}

	@Override
	public List<?> getList(String path) {
		Object val = get(path);
		return val instanceof List ? (List<?>) val : null;
	}

	/** Strings, numbers, booleans and characters of the list as text; other entries are skipped. */
	@Override
	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<>();
		List<?> list = getList(path);
		if (list != null) {
			for (Object o : list) {
				if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
					result.add(String.valueOf(o));
				}
			}
		}
		return result;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object val = get(path);
		return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
	}

	/** The section as plain nested maps, for saving. */
	protected Map<String, Object> toMap() {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			result.put(e.getKey(), e.getValue() instanceof MemorySection ? ((MemorySection) e.getValue()).toMap() : e.getValue());
		}
		return result;
	}

}
