// Stand-in for the Bukkit/Spigot API, written from its callers in this project.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The plugin.yml of a plugin: name, main, version, commands. */
public final class PluginDescriptionFile {

	private final String name;
	private final String main;
	private final String version;
	private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

	public PluginDescriptionFile(String name, String version, String main) {
		this.name = name;
		this.version = version;
		this.main = main;
	}

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) {
		Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
		if (!(loaded instanceof Map)) {
			throw new IllegalArgumentException("plugin.yml is not a map");
		}
		Map<String, Object> map = (Map<String, Object>) loaded;
		// Bukkit throws InvalidDescriptionException here instead, and also rejects a missing
		// version, which this stub turns into the string "null".
		if (map.get("name") == null || map.get("main") == null) {
			throw new IllegalArgumentException("plugin.yml lacks name or main");
		}
		this.name = map.get("name").toString();
		this.main = map.get("main").toString();
		this.version = String.valueOf(map.get("version"));
		if (map.get("commands") instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
				Map<String, Object> props = new LinkedHashMap<>();
				if (e.getValue() instanceof Map) {
					((Map<?, ?>) e.getValue()).forEach((k, v) -> props.put(k.toString(), v));
				}
				commands.put(e.getKey().toString(), props);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

	public String getVersion() {
		return version;
	}

	public String getFullName() {
		return name + " v" + version;
	}

	public Map<String, Map<String, Object>> getCommands() {
		return Collections.unmodifiableMap(commands);
	}
}
