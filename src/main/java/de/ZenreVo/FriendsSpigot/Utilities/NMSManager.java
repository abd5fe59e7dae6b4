package de.ZenreVo.FriendsSpigot.Utilities;

import org.bukkit.Bukkit;

/**
 * Finds the server's internal classes by the version in the server class's package, e.g.
 * org.bukkit.craftbukkit.v1_16_R3.CraftServer gives v1_16_R3.
 */
public class NMSManager {

	private static String getVersion() {
		return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
	}

	public static Class<?> getBukkitClass(String name) throws ClassNotFoundException {
		return Class.forName("org.bukkit.craftbukkit." + getVersion() + "." + name);
	}

	public static Class<?> getNMSClass(String name) throws ClassNotFoundException {
		return Class.forName("net.minecraft.server." + getVersion() + "." + name);
	}

}
