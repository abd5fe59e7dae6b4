/*
 * Sets up the Redis sync addon on the proxy. validate checks that the RedisBungee plugin is
 * installed, makes sure redis_connection_conf.yml exists in the plugin folder, and reads the host,
 * password and port from it. It then builds, connects and starts the shared RedisSynchronizer
 * listener and publisher, and returns true only when both report a connection. registerListeners
 * hooks the five proxy event listeners into the plugin manager; it does not check validate's
 * result itself.
 */
package de.ZenreVo.Friends.Addons.RedisSynchronizer;

import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.FriendListeners;
import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.NetworkJoinListener;
import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.NetworkQuitListener;
import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.NetworkSwitchListener;
import de.ZenreVo.Friends.Addons.RedisSynchronizer.BungeeListeners.PartyListeners;
import de.ZenreVo.FriendsBungee.FriendsBungee;
import de.ZenreVo.FriendsBungee.Utilities.FileManager;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.Configuration;

public class ExternalRedisSynchronizeLoader {
	
	/**
	 * clazz is only used to load the bundled default config, so its class loader must be able to
	 * see /redis_connection_conf.yml at the jar root.
	 */
	public static boolean validate(Class<?> clazz) {
		if (BungeeCord.getInstance().getPluginManager().getPlugin("RedisBungee") == null) {
			System.out.println("Friends | [RedisSynchronizer] Could not find plugin 'RedisBungee' which is neccessarry!");
			System.out.println("Friends | [RedisSynchronizer] No connection to redis was established!");
			return false;
		}
		
		// The default file is copied out only when missing, so an edited file is kept; a failed
		// copy is printed and the config is read anyway.
		File file = FileManager.getFile("", "redis_connection_conf.yml");
		if (!file.exists()) {
			try {
				FileManager.saveRessource(FriendsBungee.getInstance(), clazz.getResourceAsStream("/redis_connection_conf.yml"), "redis_connection_conf.yml");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Configuration conf = FileManager.getConfig("", "redis_connection_conf.yml");
		
		String host = conf.getString("Data.Host");
		String pass = conf.getString("Data.Password");
		int port = conf.getInt("Data.Port");
		
		// Both objects go into static fields of RedisSynchronizer, so a later call replaces them;
		// the listener is connected and subscribed before the publisher starts.
		RedisSynchronizer.channelListener = new RedisChannelListener(host, port, pass);
		RedisSynchronizer.publisher = new RedisPublisher(host, port, pass);
		
		RedisSynchronizer.channelListener.connect();
		RedisSynchronizer.channelListener.subscribe();
		
		RedisSynchronizer.publisher.connect();
		RedisSynchronizer.publisher.startSynchronizing();
		
		// If either side fails to connect the method returns false, but the objects already
		// created stay in the static fields.
		if (RedisSynchronizer.channelListener.isConnected() && RedisSynchronizer.publisher.isConnected()) {
			return true;
		}else {
			System.out.println("Friends | [RedisSynchronizer] Cannot establish connection to Redis!");
			System.out.println("Friends | [RedisSynchronizer] Please make sure you put the correct login-data into the redis_connection_conf.yml inside the main-folder of FriendsPremium!");
			System.out.println("Friends | [RedisSynchronizer]");
			System.out.println("Friends | [RedisSynchronizer] Disabling addon ..");
			return false;
		}
	}
	
	public static void registerListeners() {
		FriendsBungee.getInstance().getProxy().getPluginManager().registerListener(FriendsBungee.getInstance(), new NetworkJoinListener());
		FriendsBungee.getInstance().getProxy().getPluginManager().registerListener(FriendsBungee.getInstance(), new NetworkQuitListener());
		FriendsBungee.getInstance().getProxy().getPluginManager().registerListener(FriendsBungee.getInstance(), new FriendListeners());
		FriendsBungee.getInstance().getProxy().getPluginManager().registerListener(FriendsBungee.getInstance(), new PartyListeners());
		FriendsBungee.getInstance().getProxy().getPluginManager().registerListener(FriendsBungee.getInstance(), new NetworkSwitchListener());
	}

}
