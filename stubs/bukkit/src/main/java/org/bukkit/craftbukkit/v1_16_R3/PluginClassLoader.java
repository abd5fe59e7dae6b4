// Stand-in for the Bukkit/Spigot server (CraftBukkit), written from the callers in this project.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

/** A plugin jar's loader: classes parent first, resources from the jar only. */
public class PluginClassLoader extends URLClassLoader {

	public PluginClassLoader(URL jar, ClassLoader parent) {
		super(new URL[] { jar }, parent);
	}

	@Override
	public URL getResource(String name) {
		return findResource(name);
	}

	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		return findResources(name);
	}
}
