// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Paths are keys joined with '.'. */
public interface ConfigurationSection {

	Set<String> getKeys(boolean deep);

	boolean contains(String path);

	Object get(String path);

	Object get(String path, Object def);

	/** Null removes the path; a Map becomes a section. */
	void set(String path, Object value);

	String getString(String path);

	String getString(String path, String def);

	int getInt(String path);

	int getInt(String path, int def);

	long getLong(String path);

	long getLong(String path, long def);

	boolean getBoolean(String path);

	boolean getBoolean(String path, boolean def);

	List<?> getList(String path);

	List<String> getStringList(String path);

	ConfigurationSection getConfigurationSection(String path);

}
