/*
 * Scans a folder for .jar files and reads each one's friends.yml header to get its main class,
 * name, platform and version. It loads that class through a new class loader and keeps each
 * created extension in a shared static list. Jars meant for the other platform are skipped with a
 * message, and an error in one jar is printed before the next jar is tried. enableExtensions and
 * disableExtensions then call onEnable or onDisable on each extension in load order. A missing
 * folder is created, and nothing is loaded from it.
 */
package de.ZenreVo.Friends;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedList;
import java.util.zip.ZipFile;

public class ExtensionLoader {
	
	/**
	 * The list is static, so extensions from every ExtensionLoader instance end up in one list,
	 * and getExtensions hands out that list itself.
	 */
	private static LinkedList<FriendExtension> loaded_extensions = new LinkedList<FriendExtension>();
	
	
	public static int getExtensionSize() {
		return loaded_extensions.size();
	}
	
	public static void enableExtensions() {
		for (FriendExtension extension : loaded_extensions) {
			extension.onEnable();
		}
	}
	
	public static void disableExtensions() {
		for (FriendExtension extension : loaded_extensions) {
			extension.onDisable();
		}
	}
	
	public static LinkedList<FriendExtension> getExtensions() {
		return loaded_extensions;
	}
	
	@SuppressWarnings("deprecation")
	public ExtensionLoader(String pathToAddons, boolean bungee) throws IOException {
		File file = new File(pathToAddons);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".jar");
				}
			});
			
			for (File extensionJar : files) {
				InputStream is = null;
				InputStreamReader inReader = null;
				BufferedReader buffReader = null;
				ZipFile zipFile = null;
				try {
					zipFile = new ZipFile(extensionJar);
					is = zipFile.getInputStream(zipFile.getEntry("friends.yml"));                        
					inReader = new InputStreamReader(is);                         
					buffReader = new BufferedReader(inReader);						

					// Only the first four lines of friends.yml are read, in this fixed order; each
					// is split on ':' and its spaces are removed, so "main: a.b.Main" gives
					// "a.b.Main".
					String mainClass = buffReader.readLine().split(":")[1].replace(" ", "");
					String name = buffReader.readLine().split(":")[1].replace(" ", "");
					String dependency = buffReader.readLine().split(":")[1].replace(" ", "");
					String version = buffReader.readLine().split(":")[1].replace(" ", "");
					
					// Only the values spigot and bungee restrict loading, compared
					// case-insensitively; any other value loads on both platforms.
					if ((dependency.toLowerCase().equals("spigot") && bungee) || (dependency.toLowerCase().equals("bungee") && !bungee)) {
						System.out.println("Friends | Cannot load extension: " + name);
						System.out.println("Friends | - Extension needs to be on: " + dependency);
						continue;
					}
					
					// Each jar gets its own loader, with this class's loader as parent, so the
					// extension can resolve the plugin's classes.
					ClassLoader loader = URLClassLoader.newInstance(new URL[] { extensionJar.toURI().toURL() }, getClass().getClassLoader());
					
					Class<?> clazz = loader.loadClass(mainClass);
					// The main class needs a public constructor taking (String, String, Boolean);
					// it receives the name, the version and false.
					Constructor<?> construct = clazz.getConstructor(String.class, String.class, Boolean.class);
					FriendExtension addon = (FriendExtension) construct.newInstance(name, version, false);
					loaded_extensions.add(addon);
				}catch(Exception ex) {
					ex.printStackTrace();
				}finally {
					if (buffReader != null) {
						buffReader.close();
					}
					if (inReader != null) {
						inReader.close();
					}
					if (is != null) {
						is.close();
					}
					if (zipFile != null) {
						zipFile.close();
					}
				}
			}
		}else {
			new File(pathToAddons).mkdir();
		}
	}

}
