/*
 * Base class for extensions. Each instance stores its name and version and registers itself in a
 * static map under its lower-cased name, so getExtension finds it case-insensitively. A later
 * extension with the same name replaces the earlier one, and an unknown name gives null.
 */
package de.ZenreVo.Friends;

import java.util.concurrent.ConcurrentHashMap;

public abstract class FriendExtension implements IExtension {
	
	private static ConcurrentHashMap<String, FriendExtension> extensions = new ConcurrentHashMap<String, FriendExtension>();
	private String name;
	private String version;
	
	public static FriendExtension getExtension(String name) {
		return extensions.containsKey(name.toLowerCase()) ? extensions.get(name.toLowerCase()) : null;
	}
	
	public FriendExtension(String name, String version) {
		this.name = name;
		this.version = version;
		extensions.put(name.toLowerCase(), this);
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getName() {
		return name;
	}
	
}
