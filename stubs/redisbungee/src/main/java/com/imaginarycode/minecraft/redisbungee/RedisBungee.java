// Stand-in for the RedisBungee proxy plug-in, written from its callers in the project: with one proxy
// it keeps the network state itself and fires the network events for the local joins, quits and switches.
package com.imaginarycode.minecraft.redisbungee;

import com.imaginarycode.minecraft.redisbungee.events.PlayerChangedServerNetworkEvent;
import com.imaginarycode.minecraft.redisbungee.events.PlayerJoinedNetworkEvent;
import com.imaginarycode.minecraft.redisbungee.events.PlayerLeftNetworkEvent;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class RedisBungee extends Plugin implements Listener {

	private static RedisBungeeAPI api;

	public static RedisBungeeAPI getApi() {
		return api;
	}

	@Override
	public void onEnable() {
		api = new RedisBungeeAPI();
		getProxy().getPluginManager().registerListener(this, this);
	}

	@EventHandler
	public void onPostLogin(PostLoginEvent e) {
		api.lastOnline.put(e.getPlayer().getUniqueId(), 0L);
		getProxy().getPluginManager().callEvent(new PlayerJoinedNetworkEvent(e.getPlayer().getUniqueId()));
	}

	@EventHandler
	public void onDisconnect(PlayerDisconnectEvent e) {
		api.lastOnline.put(e.getPlayer().getUniqueId(), System.currentTimeMillis());
		getProxy().getPluginManager().callEvent(new PlayerLeftNetworkEvent(e.getPlayer().getUniqueId()));
	}

	@EventHandler
	public void onSwitch(ServerSwitchEvent e) {
		getProxy().getPluginManager().callEvent(new PlayerChangedServerNetworkEvent(e.getPlayer().getUniqueId(), e.getPlayer().getServer().getInfo().getName()));
	}
}
