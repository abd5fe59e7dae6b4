/*
 * Plugin entry point on the proxy. onEnable runs in a fixed order: load files, optionally start
 * Redis sync, then connect MySQL. Only if that connection works does it register channels,
 * listeners, commands, the party module, extensions and the update check. A failed MySQL
 * connection returns early and leaves all of those unregistered. onDisable shuts down what was
 * started and skips parts that stayed null, so it also copes with that early return.
 */
package de.ZenreVo.FriendsBungee;

import de.ZenreVo.Friends.ExtensionLoader;
import de.ZenreVo.Friends.Addons.RedisSynchronizer.RedisSynchronizer;
import de.ZenreVo.Friends.SQL.FriendSQL;
import de.ZenreVo.FriendsBungee.Commands.CommandManager;
import de.ZenreVo.FriendsBungee.Commands.FriendMSGCommand;
import de.ZenreVo.FriendsBungee.Listeners.ChangeServerListener;
import de.ZenreVo.FriendsBungee.Listeners.ChatListener;
import de.ZenreVo.FriendsBungee.Listeners.JoinListener;
import de.ZenreVo.FriendsBungee.Listeners.QuitListener;
import de.ZenreVo.FriendsBungee.Listeners.SpigotChannelListener;
import de.ZenreVo.FriendsBungee.Utilities.ConfigsBungee;
import de.ZenreVo.FriendsBungee.Utilities.FileManager;
import de.ZenreVo.FriendsBungee.Utilities.UpdateChecker;
import de.ZenreVo.Party.Party;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

public class FriendsBungee extends Plugin {

	/**
	 * Set first in onEnable, so anything reached during startup can already call getInstance.
	 */
	private static FriendsBungee INSTANCE;
	private FriendSQL sql;
	private boolean updateNeeded = false;
	private Party party;
	private RedisSynchronizer redis;

	public static FriendsBungee getInstance() {
		return INSTANCE;
	}

	@Override
	public void onEnable() {
		INSTANCE = this;
		FileManager.loadFiles(this);
		Configuration mysql = FileManager.MYSQL.getNewCfg();
		// FriendSQL.setupTables (the party tables) and Party.onEnable read
		// RedisSynchronizer.isEnabled, so the addon starts first.
		if (FileManager.CONFIG.getConfig().getBoolean("Friends.RedisBungee")) {
			this.redis = new RedisSynchronizer("RedisSynchronizer", getDescription().getVersion(), true);
			if (!this.redis.isNull()) {
				this.redis.onEnable();
			}
		}
		this.sql = new FriendSQL(true);
		// The pool settings go in as a positional Object array: maximum pool size, idle timeout,
		// max lifetime and driver class, in that order.
		this.sql.connect(FileManager.grapSQLData(), new Object[] {
				mysql.getInt("ExpertConfiguration.MaximumPoolSize"),
				mysql.getLong("ExpertConfiguration.IdleTimeout"),
				mysql.getLong("ExpertConfiguration.MaxLifeTime"),
				mysql.getString("ExpertConfiguration.DriverClass") });
		if (!this.sql.isConnected()) {
			sendConsoleMessage("§cCannot establish a connection to MySQL!");
			sendConsoleMessage("§cThe plugin stays disabled ..");
			return;
		}

		// Both directions of the plugin-messaging channel are registered before the listener that
		// reads them.
		getProxy().registerChannel("friends:bungee");
		getProxy().registerChannel("friends:spigot");
		for (Listener listener : new Listener[] { new JoinListener(), new QuitListener(), new ChatListener(), new ChangeServerListener(), new SpigotChannelListener() }) {
			getProxy().getPluginManager().registerListener(this, listener);
		}
		// Registered after the listeners; the alias lists come from the config loaded at the start
		// of onEnable.
		registerCommands();

		this.party = new Party().onEnable(this);
		sendConsoleMessage("§aThe plugin was loaded successfully!");

		try {
			// Extensions load from the Extensions folder under the plugin path. An IOException is
			// printed, and startup still finishes with the update check.
			new ExtensionLoader(FileManager.PATH + "/Extensions", true);
			sendConsoleMessage("§aFound (" + ExtensionLoader.getExtensionSize() + ") bungee-extensions!");
			ExtensionLoader.enableExtensions();
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		if (ConfigsBungee.CHECK_FOR_UPDATES.getBoolean()) {
			// Async callback: updateNeeded flips when the fetched version string differs from the
			// declared one, ignoring case. "2.1" against "2.2" counts, and so does any other
			// difference, even an older remote build.
			new UpdateChecker(this).getVersion(v -> {
				if (!getDescription().getVersion().equalsIgnoreCase(v)) {
					this.updateNeeded = true;
					sendConsoleMessage("You are running an outdated build. Please update to the newest version of Friends!");
				}
			});
		}
	}

	private void registerCommands() {
		getProxy().getPluginManager().registerCommand(this, new CommandManager(this));
		for (String alias : FileManager.CONFIG.getConfig().getStringList("Friends.FriendMSG.MSGAliases")) {
			getProxy().getPluginManager().registerCommand(this, new FriendMSGCommand(this, alias, false));
		}
		for (String alias : FileManager.CONFIG.getConfig().getStringList("Friends.FriendMSG.RAliases")) {
			getProxy().getPluginManager().registerCommand(this, new FriendMSGCommand(this, alias, true));
		}
	}

	@Override
	public void onDisable() {
		// Extensions stop first, before the services they may use are closed.
		ExtensionLoader.disableExtensions();
		// These null checks cover a disabled Redis option and the MySQL early return in onEnable.
		if (this.redis != null) {
			this.redis.onDisable();
		}
		if (this.party != null) {
			this.party.onDisable();
		}
		if (this.sql != null) {
			this.sql.close();
		}
		sendConsoleMessage("§7The plugin was stopped successfully!");
	}

	public void sendConsoleMessage(String msg) {
		// Every console line gets the "Friends | " prefix, and fromLegacyText turns the § colour
		// codes into components.
		getProxy().getConsole().sendMessage(TextComponent.fromLegacyText("Friends | " + msg));
	}

	public FriendSQL getSQL() {
		return this.sql;
	}

	public boolean isUpdateNeeded() {
		return this.updateNeeded;
	}

	public boolean hasPVanish() {
		// True when the vanish plugin is loaded. isVanished needs that plugin's API class and
		// throws ClassNotFoundException without it.
		return getProxy().getPluginManager().getPlugin("PremiumVanish") != null;
	}

	public boolean isVanished(ProxiedPlayer p) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, ClassNotFoundException {
		// Called by reflection, so this plugin runs without the vanish API on its classpath. The
		// method is static, hence the null receiver, and the cast unboxes the Boolean result.
		return (boolean) Class.forName("de.myzelyam.api.vanish.BungeeVanishAPI").getMethod("isInvisible", ProxiedPlayer.class).invoke(null, p);
	}
}
